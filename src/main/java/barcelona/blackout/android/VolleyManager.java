package barcelona.blackout.android;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley queue that all tracking requests go through. It is built on the
 * application context, so it outlives the activity that first asked for it.
 */
public class VolleyManager {
    private static VolleyManager instance;
    private RequestQueue requestQueue;

    private VolleyManager(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleyManager getInstance(Context context) {
        if (instance == null) instance = new VolleyManager(context);
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
