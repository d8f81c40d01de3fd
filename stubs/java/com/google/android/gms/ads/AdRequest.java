// Stand-in for Google Play services' com.google.android.gms.ads.AdRequest (an ad service, not
// rebuilt). A stand-in: nothing is ever sent, so no ad is ever served; the stand-in ads answer each
// load on the main looper (MAIN), as the real service answers, with onAdFailedToLoad(NO_FILL).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static final class Builder {
        /**
         * The device id is ignored.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
