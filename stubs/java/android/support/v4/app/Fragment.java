// Stand-in for the Android support library's android.support.v4.app.Fragment (not served).
// A stand-in: the framework's android.app.Fragment does all the work.
package android.support.v4.app;

/**
 * Unlike the support library's, this Fragment is a framework android.app.Fragment.
 */
public class Fragment extends android.app.Fragment {
}
