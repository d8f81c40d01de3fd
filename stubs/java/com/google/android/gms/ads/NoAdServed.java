// Part of the stand-in for Google Play services ads (an ad service, not rebuilt): no ad is ever
// served, so each load is answered, on the main looper as the real service answers, with
// onAdFailedToLoad(ERROR_CODE_NO_FILL).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoAdServed {

    interface Target {
        AdListener currentListener();

        boolean isDestroyed();
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoAdServed() {
    }

    static void answer(final Target target) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = target.currentListener();
                if (listener != null && !target.isDestroyed()) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
