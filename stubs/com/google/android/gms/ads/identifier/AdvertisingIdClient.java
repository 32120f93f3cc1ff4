// Stand-in for Google Play services' AdvertisingIdClient (not the real SDK): one advertising id per process, limit-ad-tracking from stub.limitAdTracking; stub.advertisingInfo=false answers no info.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final String ID = UUID.randomUUID().toString();

    /**
     * Returns at once without checking the calling thread, unlike Play services, which must not be
     * called on the main thread; the id is a random UUID fixed for the process.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if ("false".equals(System.getProperty("stub.advertisingInfo")))
            return null;
        return new Info(ID, Boolean.parseBoolean(System.getProperty("stub.limitAdTracking", "false")));
    }

    public static class Info {
        private final String id;
        private final boolean limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
