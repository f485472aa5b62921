// Stand-in for Facebook Audience Network's banner AdView. An empty layout: it never loads or
// shows an ad and makes no network call; loadAd() only reports a "no fill" error to the listener.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdView extends LinearLayout implements Ad {

    private final String placementId;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        if (adListener != null) {
            adListener.onError(this, new AdError(1001, "No fill"));
        }
    }
}
