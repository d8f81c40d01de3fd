// Stand-in for Google Play services' com.google.android.gms.ads.InterstitialAd (an ad service, not
// rebuilt). A stand-in: it never loads an ad (isLoaded stays false, show does nothing); loadAd
// reports onAdFailedToLoad on the main looper to the listener set by then.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        NoAdServed.answer(new NoAdServed.Target() {
            @Override
            public AdListener currentListener() {
                return adListener;
            }

            @Override
            public boolean isDestroyed() {
                return false;
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
