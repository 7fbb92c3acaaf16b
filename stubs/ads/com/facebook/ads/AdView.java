// Stand-in for Audience Network's banner AdView (not served): an empty view of the banner's
// height; loading it never brings an ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View implements Ad {
    private final String placementId;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (adSize.height * context.getResources().getDisplayMetrics().density)));
    }

    /**
     * Empty here, while Audience Network's AdView requests and shows a banner.
     */
    public void loadAd() {
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }
}
