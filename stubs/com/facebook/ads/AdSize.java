// Stand-in for Facebook Audience Network: a full-width banner size given by its height in dp.
package com.facebook.ads;

public class AdSize {

    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(250);

    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
