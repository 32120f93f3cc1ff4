/*
 * Creates a Unity Ads banner view, adds it over the activity content in a frame anchored to the
 * top or bottom edge, and starts loading it while it is hidden. When the load succeeds, the banner
 * becomes visible unless the manager's bannerHidden flag is set. After that, show and hide switch
 * its visibility on the UI thread. The frame's size and margins are padded by the display cutout's
 * safe insets.
 */
package barcelona.blackout.unityads;

import android.graphics.Color;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class Banner 
{
    /**
     * Read by getLayoutParams, so the constructor must set it before it builds the layout
     * parameters.
     */
    boolean bannerAtTop = false;
    BannerView adView;

         
    /**
     * Only a successful load has an effect here. It reveals the banner unless the manager wants it
     * hidden, so a ShowBanner or HideBanner call made before loading finishes still decides the
     * first state.
     */
    private BannerView.IListener bannerListener = new BannerView.IListener() 
    {        
        @Override
        public void onBannerLoaded(BannerView bannerAdView)
        {
            if(!UnityAdsManager.instance.bannerHidden)
                show();  
               
            
        }
   
        @Override
        public void onBannerClick(BannerView bannerAdView)
        {            
        }      
    
        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo)
        {        
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerAdView)
        {
        }    

    };     
   

    /**
     * Needs UnityAdsManager.instance to be set already, because it reads the activity from it. The
     * frame height is the standard 50dp banner converted to pixels for this screen (for example
     * 150 px at density 3). The ad itself is requested at 320x50.
     */
    public Banner(String _bannerId, boolean _bannerAtTop) {
        bannerAtTop = _bannerAtTop;

        AdSize adSize = AdSize.BANNER;
        int height = adSize.getHeightInPixels(UnityAdsManager.instance.unityActivity);
        FrameLayout.LayoutParams params = getLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);

        adView = new BannerView(UnityAdsManager.instance.unityActivity, _bannerId, new UnityBannerSize(320, 50));
        adView.setListener(bannerListener);
        adView.setBackgroundColor(Color.WHITE);
        // Stays gone until the load listener or show() makes it visible.
        adView.setVisibility(View.GONE);
        if (_bannerAtTop) {
            adView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        } else {
            adView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        UnityAdsManager.instance.unityActivity.addContentView(adView, params);
        adView.load();

    } 

    /**
     * Posted to the UI thread because view visibility may only change there, so this can be called
     * from any thread.
     */
    public void show() 
    {
        UnityAdsManager.instance.unityActivity.runOnUiThread(
            new Runnable() 
            {
                @Override
                public void run() 
                {                        
                    adView.setVisibility(View.VISIBLE);                                                                                                                                       
                }
            });
    }

    public void hide() 
    {
        UnityAdsManager.instance.unityActivity.runOnUiThread(
                new Runnable() 
                {
                    @Override
                    public void run() 
                    {                        
                        adView.setVisibility(View.GONE);                                                                                                                                       
                    }
                });
    }
    
    /**
     * Insets in pixels, all zero unless a display cutout reports them.
     */
    private class Insets 
    {
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
    }

    /**
     * Returns all zeros below API 28, where DisplayCutout does not exist. It also returns zeros
     * when there is no window, when the decor view has no root insets yet, or when the screen has
     * no cutout.
     */
    private Insets getSafeInsets() {
        Insets safeInset = new Insets();
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return safeInset;
        }

        Window window = UnityAdsManager.instance.unityActivity.getWindow();

        if (window == null) {
            return safeInset;
        }

        WindowInsets windowInsets = window
                .getDecorView()
                .getRootWindowInsets();

        if (windowInsets == null) {
            return safeInset;
        }

        DisplayCutout displayCutout = windowInsets.getDisplayCutout();

        if (displayCutout == null) {
            return safeInset;
        }

        safeInset.top = displayCutout.getSafeInsetTop();
        safeInset.left = displayCutout.getSafeInsetLeft();
        safeInset.bottom = displayCutout.getSafeInsetBottom();
        safeInset.right = displayCutout.getSafeInsetRight();

        return safeInset;
    }

    /**
     * The bottom inset is added to the height and is also set as the bottom margin. For example, a
     * 150 px banner with an 80 px bottom inset gets a 230 px frame lifted 80 px off the bottom
     * edge.
     */
    private FrameLayout.LayoutParams getLayoutParams(int width, int height) {
        Insets safeInset = getSafeInsets();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height + safeInset.bottom);

        if (bannerAtTop) {
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else {
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }

        params.bottomMargin = safeInset.bottom;
        params.rightMargin = safeInset.right;
        params.leftMargin = safeInset.left;
        params.topMargin = safeInset.top;

        return params;
    }
}
