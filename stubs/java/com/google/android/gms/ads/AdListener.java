// Stand-in for Google Play services' com.google.android.gms.ads.AdListener (an ad service, not
// rebuilt). A stand-in: the callbacks an ad reports through; the stand-in ads only ever report
// onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
