// Stand-in for Facebook Audience Network: a native banner ad, which never loads here.
package com.facebook.ads;

public class NativeBannerAd implements Ad {

    public boolean isAdLoaded() {
        return false;
    }
}
