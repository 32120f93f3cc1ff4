/*
 * Converts each paid MAX revenue event to micros and passes it to MaxManager with lowercased
 * format and network names, to AdjustManager when one exists, and to BlackoutManager as the raw
 * ad.
 */
package barcelona.blackout.max;

import barcelona.blackout.adjust.AdjustManager;
import barcelona.blackout.android.BlackoutManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;

public class RevenueListener implements MaxAdRevenueListener
{
	@Override
	public void onAdRevenuePaid(final MaxAd ad)
	{
		// Revenue is a double in currency units: 0.0025 becomes 2500 micros after rounding.
		final Long valueMicros = Math.round( ad.getRevenue() * 1000000 );
		final String networkName = ad.getNetworkName();
		final String adUnitId = ad.getAdUnitId();
		final MaxAdFormat format = ad.getFormat();

		MaxManager.instance.OnAdImpression( format.getDisplayName().toLowerCase(), networkName.toLowerCase(), adUnitId, valueMicros );

		if (AdjustManager.instance != null)
		{
			AdjustManager.instance.OnAdImpression( ad );
		}

		BlackoutManager.instance.OnMaxAdRevenue( ad );
	}
}
