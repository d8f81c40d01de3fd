package com.app.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.app.database.DatabaseHelper;
import com.app.database.DbContract;
import com.app.preferences.AppLog;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.ixnotix.applock.LauncherActivity;
import com.ixnotix.applock.LockActivity;
import com.ixnotix.applock.NewInstallAppLockDialogActivity;
import com.ixnotix.applock.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Watches which app is in front (usage events, polled on the main looper). A package of
 * local_lock_app_list coming to the front gets LockActivity with "pkg". A package unlocked through
 * unlockApp stays open until it leaves the front, or for LOCK_DELAY after that. Nothing is locked
 * while the lock is paused or sleep mode is active. A newly installed app brings up the prompt to
 * lock it.
 */
public class AppLockService extends Service {

    private static final String TAG = AppLockService.class.getSimpleName();
    /**
     * In milliseconds; one check every 300 ms.
     */
    private static final long POLL_INTERVAL = 300L;
    // how far back each query looks for the last app brought to the front
    private static final long LOOK_BACK = 10 * 1000L;
    /**
     * The same id is used for notify and cancel, so there is only ever one notification.
     */
    private static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "app_lock_service";
    private static final String[] INSTALLER_PACKAGES = {"com.google.android.packageinstaller",
            "com.android.packageinstaller"};

    // the running service, for the statics
    private static AppLockService instance;

    // packages of local_lock_app_list
    private static HashSet<String> lockedApps = new HashSet<String>();
    // unlocked packages: when each left the front (elapsed realtime), 0 while it has not left it yet
    private static HashMap<String, Long> unlockedApps = new HashMap<String, Long>();
    /**
     * In milliseconds, compared with elapsed-realtime differences.
     */
    private static long lockDelay = 0;
    /**
     * paused, sleepModeActive and lockInstaller are copies of the preferences; loadSettings
     * refreshes them.
     */
    private static boolean paused = false;
    private static boolean sleepModeActive = false;
    private static boolean lockInstaller = false;

    private Handler handler;
    private UsageStatsManager usageStatsManager;
    private String foregroundApp = "";
    private PackageAddedReceiver packageAddedReceiver;

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                checkForegroundApp();
            } catch (Exception e) {
                AppLog.logException(e);
            }
            // Posted again even after a failed check, so polling goes on until onDestroy removes
            // the callback.
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    /**
     * A package was locked (remove false) or unlocked (remove true) in local_lock_app_list.
     */
    public static void updateLockedApp(String packageName, boolean remove) {
        if (remove) {
            lockedApps.remove(packageName);
        } else {
            lockedApps.add(packageName);
        }
        // A package whose lock changed starts without a leftover unlock.
        unlockedApps.remove(packageName);
    }

    /**
     * The lock screen of packageName was passed: the package stays open until it leaves the front
     * (and LOCK_DELAY after that).
     */
    public static void unlockApp(String packageName) {
        AppLog.log(TAG, "unlockApp " + packageName);
        // 0 marks the app as in front. Its lock-delay timer starts only when another package comes
        // to the front.
        unlockedApps.put(packageName, 0L);
    }

    /**
     * Reads the settings again (pause, sleep mode, lock delay, package installer, notification) and
     * locks every unlocked app again.
     */
    public static void reloadSettings() {
        // Cleared even when no service is running.
        unlockedApps.clear();
        if (instance != null) {
            instance.loadSettings();
        }
    }

    public static void reloadLockedApps() {
        if (instance != null) {
            instance.loadLockedApps();
        }
    }

    /**
     * The lock delay was turned off: apps that already left the front are locked again at once.
     */
    public static void clearLockDelay() {
        lockDelay = 0;
        Iterator<Map.Entry<String, Long>> it = unlockedApps.entrySet().iterator();
        while (it.hasNext()) {
            // An entry at 0 is still in front and stays open.
            if (it.next().getValue() > 0) {
                it.remove();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the statics reach this service while it loads.
        instance = this;
        // A new start unlocks nothing from before.
        unlockedApps.clear();
        handler = new Handler(Looper.getMainLooper());
        usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        loadLockedApps();
        loadSettings();
        try {
            packageAddedReceiver = new PackageAddedReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // ACTION_PACKAGE_ADDED carries a "package:" data URI. Without the scheme the filter
            // matches none of these broadcasts.
            filter.addDataScheme("package");
            registerReceiver(packageAddedReceiver, filter);
        } catch (Exception e) {
            AppLog.logException(e);
        }
        // The first check runs at once, not after POLL_INTERVAL.
        handler.post(pollRunnable);
        AppLog.log(TAG, "onCreate locked " + lockedApps.size());
        String pendingPackage = PrefUtils.getString(this, PrefKeys.PENDING_PACKAGE, "");
        if (pendingPackage.length() > 0) {
            promptNewApp(pendingPackage);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        loadSettings();
        // The system starts the service again after killing it. onStartCommand only reads
        // settings, so a null intent does no harm.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(pollRunnable);
        try {
            unregisterReceiver(packageAddedReceiver);
        } catch (Exception e) {
            AppLog.logException(e);
        }
        showNotification(false);
        // Clears only its own reference.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * The packages of local_lock_app_list.
     */
    public static HashSet<String> readLockedApps(Context context) {
        HashSet<String> locked = new HashSet<String>();
        DatabaseHelper db = new DatabaseHelper(context);
        db.open();
        Cursor c = db.query("local_lock_app_list", null);
        if (c != null) {
            int column = c.getColumnIndex(DbContract.COLUMN_PACKAGE_NAME);
            while (c.moveToNext()) {
                locked.add(c.getString(column));
            }
            c.close();
        }
        db.close();
        return locked;
    }

    private void loadLockedApps() {
        try {
            // If reading fails, the previous set stays in use.
            lockedApps = readLockedApps(this);
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    private void loadSettings() {
        lockDelay = PrefUtils.getLong(this, PrefKeys.LOCK_DELAY, 0L);
        paused = PrefUtils.getBoolean(this, PrefKeys.LOCK_PAUSED, false);
        sleepModeActive = PrefUtils.getBoolean(this, PrefKeys.SLEEP_MODE_ACTIVE, false);
        lockInstaller = PrefUtils.getString(this, PrefKeys.LOCK_PACKAGE_INSTALLER, Constants.OFF).equals(Constants.ON);
        // The notification shows unless STATUS_BAR is turned off.
        showNotification(PrefUtils.getString(this, PrefKeys.STATUS_BAR, Constants.ON).equals(Constants.ON));
    }

    /**
     * Reads the recent usage events; the last activity resumed tells the app in front.
     */
    private void checkForegroundApp() {
        // Wall-clock time for the usage query, elapsed realtime for the unlock timers.
        long time = System.currentTimeMillis();
        long now = SystemClock.elapsedRealtime();
        String front = null;
        if (usageStatsManager != null) {
            UsageEvents events = usageStatsManager.queryEvents(time - LOOK_BACK, time + 1);
            UsageEvents.Event event = new UsageEvents.Event();
            while (events != null && events.hasNextEvent()) {
                events.getNextEvent(event);
                // Events come in time order, so the last one wins. For example, A at -8 s and B at
                // -2 s means B is in front. With no event in the last 10 s, front stays null.
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    front = event.getPackageName();
                }
            }
        }
        // Read on every poll, so a changed delay applies without reloadSettings.
        lockDelay = PrefUtils.getLong(this, PrefKeys.LOCK_DELAY, 0L);
        // Expiry runs on every poll, even when the front app has not changed.
        expireUnlockedApps(now);
        // The same app still in front is not locked again, so each coming to the front asks only
        // once.
        if (front == null || front.equals(foregroundApp)) {
            return;
        }
        String previous = foregroundApp;
        foregroundApp = front;
        AppLog.log(TAG, "front " + front);
        // an unlocked app that leaves the front stays open for the lock delay only
        if (unlockedApps.containsKey(previous) && unlockedApps.get(previous) == 0L) {
            // With a delay of 5000 and leaving at now = 100000, the app stays open until 105000.
            if (lockDelay > 0) {
                unlockedApps.put(previous, now);
            } else {
                unlockedApps.remove(previous);
            }
        }
        if (shouldLock(front)) {
            startLockScreen(front);
        }
    }

    private void expireUnlockedApps(long now) {
        Iterator<Map.Entry<String, Long>> it = unlockedApps.entrySet().iterator();
        while (it.hasNext()) {
            long leftAt = it.next().getValue();
            // leftAt 0 skips apps still in front.
            if (leftAt > 0 && now - leftAt >= lockDelay) {
                it.remove();
            }
        }
    }

    private boolean shouldLock(String packageName) {
        // The app's own screens, including the lock screen, are never locked.
        if (paused || sleepModeActive || packageName.equals(getPackageName())) {
            return false;
        }
        // Checked before lockedApps, so an unlocked app is not asked again within its delay.
        if (unlockedApps.containsKey(packageName)) {
            // back in front within the lock delay
            unlockedApps.put(packageName, 0L);
            return false;
        }
        if (lockedApps.contains(packageName)) {
            return true;
        }
        // Installers are locked only with the option on, even when they are not in lockedApps.
        if (lockInstaller) {
            for (String installer : INSTALLER_PACKAGES) {
                if (installer.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void startLockScreen(String packageName) {
        AppLog.log(TAG, "lock " + packageName);
        Intent lockIntent = new Intent(this, LockActivity.class);
        lockIntent.putExtra("pkg", packageName);
        // Starting an activity from a service needs a new task.
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(lockIntent);
    }

    private void showNotification(boolean show) {
        try {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (!show) {
                manager.cancel(NOTIFICATION_ID);
                return;
            }
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels are needed from Android O on. Creating one again with the same id keeps
                // the existing channel.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(this, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(this);
            }
            builder.setSmallIcon(R.drawable.lock)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.app_locker_enabled))
                    .setOngoing(PrefUtils.getString(this, PrefKeys.LOCK_NOTIFICATION_PANEL, Constants.ON).equals(Constants.ON));
            // the app's own lock, also while the launcher icon is hidden
            Intent launchIntent = new Intent(this, LauncherActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            manager.notify(NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Asks whether to lock a newly installed app, unless the prompt was turned off. The package is
     * kept under PENDING_PACKAGE until the prompt is answered (AppDialogs clears it), so a prompt
     * cut short is asked again when the service starts.
     */
    private void promptNewApp(String packageName) {
        // With the prompt turned off, PENDING_PACKAGE is left as it is.
        if (PrefUtils.getInt(this, PrefKeys.LOCK_MESSAGE_STATE, 0) == Constants.MESSAGE_HIDDEN) {
            return;
        }
        String appName;
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            appName = "" + pm.getApplicationLabel(info);
        } catch (PackageManager.NameNotFoundException e) {
            // no longer installed
            PrefUtils.putString(this, PrefKeys.PENDING_PACKAGE, "");
            return;
        }
        // Saved before the dialog starts, so the service asks again if it is stopped in between.
        PrefUtils.putString(this, PrefKeys.PENDING_PACKAGE, packageName);
        Intent dialogIntent = new Intent(this, NewInstallAppLockDialogActivity.class);
        dialogIntent.putExtra("aname", appName);
        dialogIntent.putExtra("pname", packageName);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialogIntent);
    }

    /**
     * An app was installed (not updated).
     */
    private class PackageAddedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // EXTRA_REPLACING is true for updates; only new installs are asked about.
            if (intent.getData() == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
            // The scheme-specific part of "package:x.y" is the package name "x.y".
            promptNewApp(intent.getData().getSchemeSpecificPart());
        }
    }
}
