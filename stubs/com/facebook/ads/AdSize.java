// Stand-in for Facebook Audience Network's AdSize. Only the 50 dp banner height is provided.
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    private final int height; // in dp

    private AdSize(int height) {
        this.height = height;
    }
}
