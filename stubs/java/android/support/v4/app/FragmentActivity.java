// Stand-in for the Android support library's android.support.v4.app.FragmentActivity (not served).
// A stand-in: a framework Activity whose "support" fragment manager is the framework FragmentManager.
package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentManager;

public class FragmentActivity extends Activity {

    /**
     * Returns the framework FragmentManager, not the support library's FragmentManager.
     */
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
