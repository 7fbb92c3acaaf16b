/*
 * Holds the Audience Network placement ids and adds a 50-dp-high banner to a given container, then
 * starts loading it.
 */
package com.weatherchannelpro.com;

import android.content.Context;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

/**
 * The Audience Network placements and the banners in the main screen's containers.
 */
public class AdHelper {
    public static String interstitialPlacementId = "YOUR_PLACEMENT_ID";
    public static String bannerPlacementId = "YOUR_PLACEMENT_ID";

    /**
     * The banner takes bannerPlacementId as it stands at call time, so that field must be set
     * beforehand.
     */
    public static void loadBannerAd(Context context, LinearLayout container) {
        AdView adView = new AdView(context, bannerPlacementId, AdSize.BANNER_HEIGHT_50);
        container.addView(adView);
        adView.loadAd();
    }
}
