// Stand-in for the Google Mobile Ads SDK (AdMob): plain stand-in whose ads never fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    private MobileAds() {
    }

    /** Nothing to set up: this stand-in serves no ads. */
    public static void initialize(Context context, String applicationCode) {
        Log.d("TAG", "MobileAds stand-in initialized for " + applicationCode);
    }
}
