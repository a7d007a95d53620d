// Stand-in for Google Mobile Ads' InterstitialAd: loading succeeds at once
// and showing does nothing visible.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    // Tells the listener the ad is loaded (onAdLoaded) right away.
    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    // Shows nothing visible
    public void show() {
    }
}
