// Stand-in for Facebook Audience Network: a native ad. The stand-in never fills, so none is ever
// handed out; the members are those FactAdapter binds.
package com.facebook.ads;

import android.view.View;

import java.util.List;

public class NativeAd implements Ad {

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
    }
}
