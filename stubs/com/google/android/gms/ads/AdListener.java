// Stand-in for the Google Mobile Ads SDK (AdMob): banner callbacks, all empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
