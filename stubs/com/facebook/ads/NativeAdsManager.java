// Stand-in for Facebook Audience Network: a native ads manager that never fills. A load answers
// the listener later on the main thread with a "No fill" error; there is never a next ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final String placementId;
    private final int adsCount;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int adsCount) {
        this.placementId = placementId;
        this.adsCount = adsCount;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The listener is read when the answer runs, so one set right after this call still hears it. */
    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdError(AdError.NO_FILL);
                }
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return 0;
    }

    public NativeAd nextNativeAd() {
        return null;
    }
}
