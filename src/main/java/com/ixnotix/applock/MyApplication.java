/*
 * Application subclass that starts Firebase and installs a default crash handler, and exposes
 * itself through a static instance. It wraps a Google Analytics tracker that is created lazily:
 * each tracking method calls initTracker while the field is still null, then sends its hit.
 * Exceptions from tracking are logged, not thrown. It also provides recursive file deletion, which
 * clearAppData uses to wipe the app's data directory.
 */
package com.ixnotix.applock;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.app.preferences.AppLog;
import com.app.preferences.CrashHandler;
import com.app.preferences.PrefUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;

import java.io.File;

public class MyApplication extends Application {


    public Tracker tracker;
    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static MyApplication instance;
    public GoogleAnalytics analytics;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Works depth-first: a directory has each child deleted first and returns false at the first
     * child that fails, leaving the remaining children. A plain file goes straight to File.delete,
     * whose result is returned.
     */
    public static boolean deleteDirectory(File directory) {
        if (directory != null && directory.isDirectory()) {
            String[] childrens = directory.list();

            for (int index = 0; index < childrens.length; ++index) {
                boolean success = deleteDirectory(new File(directory, childrens[index]));

                if (!success) {
                    return false;
                }
            }
        }

        return directory.delete();
    }

    /**
     * Tests only whether the package is present: Play services counts as available when
     * PackageManager knows its package name, and NameNotFoundException means it is not installed.
     */
    private boolean isPlayServicesAvailable() {
        boolean value = false;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.google.android.gms", PackageManager.GET_ACTIVITIES);
            value = true;
        } catch (PackageManager.NameNotFoundException e) {
            value = false;
        }
        AppLog.log("checkPlayServices", "app_installed:" + value);
        return value;
    }

    /**
     * Sends an event with the given action as its category and "play_service::" plus the
     * availability text as its action. The label is the device info, for example "Maker:Model"
     * followed by the stored screen_information string.
     */
    public void trackEventWithDeviceInfo(String action) {
        try {
            if (tracker == null)
                initTracker();
            String device_info = Build.MANUFACTURER + ": " + Build.MODEL;
            try {
                // If reading the preference throws, the label keeps the earlier "MANUFACTURER:
                // MODEL" form, which has a space after the colon.
                device_info = Build.MANUFACTURER + ":" + Build.MODEL + PrefUtils.getString(getApplicationContext(), "screen_information", "");
            } catch (Exception e) {
                AppLog.logException(e);
            }
            String playServiceStatus = isPlayServicesAvailable() ? "Google Play Service Available" : "Google Play Service Not Available";
            // If initTracker failed, tracker is still null and this call throws; the outer catch
            // logs it.
            tracker.send(new HitBuilders.EventBuilder().setCategory(action).setAction("play_service::" + playServiceStatus).setLabel(device_info).build());
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    public void trackEvent(String category, String action, String label) {
        try {
            if (tracker == null)
                initTracker();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    public void clearAppData() {
        File cache = getCacheDir();
        // The parent of the cache directory is the app's data directory. Every entry in it except
        // "lib" is deleted recursively, and a false result from deleteDirectory is ignored.
        final File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDirectory(new File(appDir, s));
                    Log.e("TAG", "File /data/data/APP_PACKAGE/" + s + " DELETED ");
                }
            }
        }
    }

    public void trackScreen(String screenName) {
        try {
            if (tracker == null)
                initTracker();
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {

            AppLog.logException(e);
        }

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void initTracker() {
        try {
            analytics = GoogleAnalytics.getInstance(getApplicationContext());
            // The dispatch period and the session timeout are both 1800 seconds, and the sample
            // rate of 100 keeps every hit.
            analytics.setLocalDispatchPeriod(1800);
            tracker = analytics.newTracker(getApplicationContext().getString(R.string.ga_trackingId));
            tracker.setAppVersion(PrefUtils.getAppVersion(getApplicationContext()));
            // Set the app name using the mobile app setAppName property.
            tracker.setAppName(getApplicationContext().getString(R.string.app_name));
            tracker.setAppId(PrefUtils.getAppId(getApplicationContext()));
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
            tracker.setSessionTimeout(1800L);
            tracker.setSampleRate(100.0);
            tracker.setAnonymizeIp(true);

        } catch (Exception e) {
            AppLog.logException(e);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(getApplicationContext());
        AppLog.log("getInstance", "onCreate");
        // The static instance is published only after Firebase has been initialised.
        instance = this;
        try {
            // Replaces the process-wide default handler so that uncaught exceptions on any thread
            // without its own handler go to CrashHandler.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
