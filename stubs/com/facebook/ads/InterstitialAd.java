// Stand-in for Facebook Audience Network's InterstitialAd. It never loads or shows an ad and makes
// no network call, so its listener is never called.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
    }

    public boolean show() {
        return false;
    }
}
