// Stand-in for Facebook Audience Network: a banner view that never fills; it stays an empty
// FrameLayout.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    private final String placementId;
    private final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    /** No ad is available; the app sets no listener on this view, so nothing is called back. */
    public void loadAd() {
        Log.d("TAG", "facebook banner stand-in: no fill for " + placementId);
    }
}
