// Stand-in for the Android support library's android.support.v7.app.AppCompatActivity (not served).
// A stand-in: the support FragmentActivity (a framework Activity) with nothing added.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
