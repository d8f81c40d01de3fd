// Stand-in for Google Play services' com.google.android.gms.ads.AdView (an ad service, not
// rebuilt). A stand-in: an empty banner view that never gets an ad; loadAd reports
// onAdFailedToLoad on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null || adSize == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        NoAdServed.answer(new NoAdServed.Target() {
            @Override
            public AdListener currentListener() {
                return adListener;
            }

            @Override
            public boolean isDestroyed() {
                return destroyed;
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}
