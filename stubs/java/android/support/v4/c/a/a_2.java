// Stand-in for the Android support library's FingerprintManagerCompat, under the name the app calls
// it by (android.support.v4.c.a.a_2). A stand-in: it asks the framework's FingerprintManager.
package android.support.v4.c.a;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

public final class a_2 {

    private final Context context;

    private a_2(Context context) {
        this.context = context;
    }

    /** from(context) */
    public static a_2 a(Context context) {
        return new a_2(context);
    }

    /** isHardwareDetected(): true when the device has fingerprint hardware. */
    @SuppressWarnings("deprecation")
    public boolean a() {
        if (Build.VERSION.SDK_INT < 23
                || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            return false;
        }
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        return manager != null && manager.isHardwareDetected();
    }
}
