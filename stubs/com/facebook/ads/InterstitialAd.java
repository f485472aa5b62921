// Stand-in for Facebook Audience Network's InterstitialAd. It never loads or shows an ad and makes
// no network call; loadAd() only reports a "no fill" error to the listener.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        if (adListener != null) {
            adListener.onError(this, new AdError(1001, "No fill"));
        }
    }

    public boolean show() {
        return false;
    }
}
