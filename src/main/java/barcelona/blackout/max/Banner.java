package barcelona.blackout.max;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import barcelona.blackout.android.BlackoutManager;

import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdSize;

/**
 * Overlays a MAX banner on the activity content, clear of the cutout. It stays GONE until it has
 * loaded and the manager's bannerHidden flag is false.
 */
public class Banner implements MaxAdViewAdListener
{
    boolean bannerAtTop;
    MaxAdView adView;

    public Banner(String adUnitId, boolean bannerAtTop, String amazonSlotId)
    {
        this.bannerAtTop = bannerAtTop;

        // Pixel height of the standard 50dp banner at the current density, as the Unity Ads banner
        // computes it.
        int height = AdSize.BANNER.getHeightInPixels( MaxManager.instance.unityActivity );

        adView = new MaxAdView( adUnitId, MaxManager.instance.unityActivity );
        adView.setListener( this );
        adView.setRevenueListener( MaxManager.instance.revenueListener );
        adView.setVisibility( View.GONE );

        MaxManager.instance.unityActivity.addContentView( adView, getLayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, height ) );

        MaxManager.LoadWithAmazonBid( new DTBAdSize( 320, 50, amazonSlotId ), adView::setLocalExtraParameter, adView::loadAd );
    }

    public void show()
    {
        MaxManager.instance.unityActivity.runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                adView.setVisibility( View.VISIBLE );
            }
        } );
    }

    public void hide()
    {
        MaxManager.instance.unityActivity.runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                adView.setVisibility( View.GONE );
            }
        } );
    }

    private FrameLayout.LayoutParams getLayoutParams(int width, int height)
    {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( width, height );
        params.gravity = (bannerAtTop ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;

        // The margins are the cutout's safe insets, "top/bottom/left/right", or none when unknown.
        String[] insets = BlackoutManager.instance.GetSafeArea().split( "/" );
        if (insets.length == 4)
        {
            params.topMargin = Integer.parseInt( insets[0] );
            params.bottomMargin = Integer.parseInt( insets[1] );
            params.leftMargin = Integer.parseInt( insets[2] );
            params.rightMargin = Integer.parseInt( insets[3] );
        }

        return params;
    }

    @Override
    public void onAdLoaded(MaxAd ad)
    {
        // A hide request made before loading finished is kept until ShowBanner.
        if (!MaxManager.instance.bannerHidden)
            show();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {}

    @Override
    public void onAdDisplayed(MaxAd ad) {}

    @Override
    public void onAdHidden(MaxAd ad) {}

    @Override
    public void onAdClicked(MaxAd ad) {}

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {}

    @Override
    public void onAdExpanded(MaxAd ad) {}

    @Override
    public void onAdCollapsed(MaxAd ad) {}
}
