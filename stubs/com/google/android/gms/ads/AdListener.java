// Stand-in for Google Mobile Ads' AdListener.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }
}
