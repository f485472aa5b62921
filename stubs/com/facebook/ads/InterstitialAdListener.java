// Stand-in for Facebook Audience Network's InterstitialAdListener. Callback interface only.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
