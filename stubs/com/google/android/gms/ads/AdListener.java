// Stand-in for Google Mobile Ads' AdListener (ads.a).
package com.google.android.gms.ads;

public class AdListener {

    // onAdLoaded
    public void a() {
    }
}
