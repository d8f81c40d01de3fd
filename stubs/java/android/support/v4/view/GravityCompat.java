// Stand-in for the Android support library's android.support.v4.view.GravityCompat (not served).
// A stand-in: the framework's Gravity.START.
package android.support.v4.view;

import android.view.Gravity;

public final class GravityCompat {

    public static final int START = Gravity.START;

    private GravityCompat() {
    }
}
