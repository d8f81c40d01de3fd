/*
 * Robolectric tests that drive AppLockService with synthetic usage events and check which package,
 * if any, a LockActivity is started for. setUp puts CHAT alone in the lock list, turns the lock on
 * and starts the service. Each test then brings packages to the front through front(), which
 * records a resumed event, lets the looper clock run and reads back the next started activity.
 * Settings live in PrefUtils preferences and the database of the test application, and tests
 * change them through the static AppLockService calls between events. The tests cover
 * unlock-until-leave, a second lock request, lock delay, sleep mode alarms, pausing, the
 * new-install prompt and the restart alarm.
 */
package com.app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.database.DatabaseHelper;
import com.app.database.DbContract;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.ixnotix.applock.LockActivity;
import com.ixnotix.applock.NewInstallAppLockDialogActivity;
import com.ixnotix.applock.R;
import com.ixnotix.applock.SleepModeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.Calendar;

/** The lock service as the usage events of the host drive it. */
@RunWith(RobolectricTestRunner.class)
public class AppLockServiceTest {

    /**
     * CHAT is the only package setUp puts in the lock list, so HOME and MAIL start out unlocked.
     */
    private static final String CHAT = "com.example.chat";
    private static final String HOME = "com.example.launcher";
    private static final String MAIL = "com.example.mail";
    private Application app;
    /**
     * Created and started in setUp and destroyed in tearDown, so each test gets a fresh service.
     */
    private ServiceController<AppLockService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Seeds the lock list with one row for CHAT, then closes the helper before the service
        // reads the list.
        DatabaseHelper db = new DatabaseHelper(app);
        db.open();
        ContentValues values = new ContentValues();
        values.put(DbContract.COLUMN_PACKAGE_NAME, CHAT);
        db.insert(DbContract.TABLE_LOCK_APP_LIST, values);
        db.close();
        // Set before the service is built, so the lock is already enabled when it is created and
        // started.
        PrefUtils.putBoolean(app, PrefKeys.LOCK_ENABLED, true);
        // Flags and start id are both 0.
        service = Robolectric.buildService(AppLockService.class).create().startCommand(0, 0);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /** The package comes to the front; returns the package LockActivity was started for, or null. */
    private String front(String packageName) {
        // Records an ACTIVITY_RESUMED event for the package's Main class, stamped with the current
        // wall-clock time.
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName)
                .setClass(packageName + ".Main").setTimeStamp(System.currentTimeMillis())
                .setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build());
        // Spins until the millisecond clock has moved past the event's stamp, so the next event
        // front() records gets a strictly later time.
        long time = System.currentTimeMillis();
        while (System.currentTimeMillis() <= time) {
            Thread.yield();
        }
        // Advances the main looper 400 ms and runs whatever falls due, so the service's posted
        // work can see the new event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent started = shadowOf(app).getNextStartedActivity();
        // Anything other than LockActivity, such as no activity at all, counts as "not locked".
        if (started == null || !started.getComponent().getClassName().equals(LockActivity.class.getName())) {
            return null;
        }
        // The service starts the lock screen from outside an activity, which Android only allows
        // with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The "pkg" extra names the app the lock screen guards.
        return started.getStringExtra("pkg");
    }

    @Test
    public void aLockedAppInFrontGetsTheLockScreenAndOnceUnlockedStaysOpenUntilItLeaves() {
        // The launcher is not in the lock list, so no lock screen appears.
        assertNull(front(HOME));
        assertEquals(CHAT, front(CHAT));
        // unlocked on the lock screen it brought up, which closes on the app
        front(app.getPackageName());
        // Lock type "2" is the password screen, which checks the text against PASSWORD.
        PrefUtils.putString(app, PrefKeys.PASSWORD, "1234");
        PrefUtils.putString(app, PrefKeys.LOCK_TYPE, "2");
        LockActivity lock = Robolectric.buildActivity(LockActivity.class,
                new Intent(app, LockActivity.class).putExtra("pkg", CHAT)).setup().get();
        EditText input = lock.findViewById(R.id.lock_password_input);
        // IME_ACTION_DONE submits the typed password without the OK button.
        input.setText("1234");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(lock.isFinishing());
        // After the unlock, CHAT may come back to the front with no lock screen. Going HOME and
        // then back to CHAT locks it again.
        assertNull(front(CHAT));
        assertNull(front(HOME));
        assertEquals(CHAT, front(CHAT));
    }

    /**
     * Registers a package whose label the lock screen can show, for example "Chat" for CHAT.
     */
    private void install(String packageName, String label) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = info.packageName;
        packageInfo.applicationInfo = info;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
    }

    @Test
    public void aSecondLockRequestWhileTheLockShowsIsTheOneThatIsUnlocked() {
        install(CHAT, "Chat");
        install(MAIL, "Mail");
        // After this call MAIL is locked as well, as front(MAIL) returning MAIL shows.
        AppLockService.updateLockedApp(MAIL, false);
        PrefUtils.putString(app, PrefKeys.PASSWORD, "1234");
        // Type "0" is the PIN pad, and "1234" is entered below as four key presses.
        PrefUtils.putString(app, PrefKeys.LOCK_TYPE, "0");
        ActivityController<LockActivity> lock = Robolectric.buildActivity(LockActivity.class,
                new Intent(app, LockActivity.class).putExtra("pkg", front(MAIL))).setup();
        // The lock screen's own package coming to the front must not count as either guarded app
        // leaving.
        front(app.getPackageName());
        // The second request reaches the showing lock screen through onNewIntent, and the label
        // check below shows it switched to Chat.
        lock.newIntent(new Intent(app, LockActivity.class).putExtra("pkg", front(CHAT)));
        assertEquals("Chat", ((TextView) lock.get().findViewById(R.id.lock_app_name)).getText().toString());
        for (int key : new int[]{R.id.lock_pin_1, R.id.lock_pin_2, R.id.lock_pin_3, R.id.lock_pin_4}) {
            lock.get().findViewById(key).performClick();
        }
        assertTrue(lock.get().isFinishing());
        // Only CHAT was unlocked, so MAIL still gets the lock screen.
        assertNull(front(CHAT));
        assertEquals(MAIL, front(MAIL));
    }

    @Test
    public void lockDelayKeepsItOpenForThatLongAfterItLeaves() {
        // 15000 ms delay, which reloadSettings makes the service pick up.
        PrefUtils.putLong(app, PrefKeys.LOCK_DELAY, 15000L);
        AppLockService.reloadSettings();
        front(CHAT);
        AppLockService.unlockApp(CHAT);
        // Within the 15 s delay, leaving for HOME and coming back to CHAT shows no lock.
        assertNull(front(HOME));
        assertNull(front(CHAT));
        front(HOME);
        // 16 s passes the 15 s delay, so the next return to CHAT locks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(CHAT, front(CHAT));
        // turning the delay off locks at once what has left the front
        AppLockService.unlockApp(CHAT);
        front(HOME);
        // Ends the pending delay at once, so CHAT, which had already left, locks on its return.
        AppLockService.clearLockDelay();
        assertEquals(CHAT, front(CHAT));
    }

    @Test
    public void sleepModeScheduledOnItsScreenLocksNothingFromItsStartToItsEnd() {
        Calendar now = Calendar.getInstance();
        SleepModeActivity screen = Robolectric.buildActivity(SleepModeActivity.class).setup().get();
        // From one hour ago to one hour ahead, a window that contains the current time.
        pickTime(screen, R.id.activity_sleep_mode_from_time, now, -60);
        pickTime(screen, R.id.activity_sleep_mode_to_time, now, 60);
        // This button saves the chosen times and closes the sleep-mode screen.
        screen.findViewById(R.id.activity_make_pattern_next).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Constants.ON, PrefUtils.getString(app, PrefKeys.SLEEP_MODE, Constants.OFF));
        assertTrue(PrefUtils.getBoolean(app, PrefKeys.SLEEP_MODE_ACTIVE, false));
        // Inside the active window, even the locked CHAT brings no lock screen.
        assertNull(front(CHAT));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Two alarms: one each for the window's start and end.
        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Only the end alarm is fired, picked out by the action of its saved intent.
            if (shadowOf(alarm.operation).getSavedIntent().getAction().equals(SleepModeAlarmService.ACTION_SLEEP_END)) {
                alarms.fireAlarm(alarm);
            }
        }
        // Runs the work the fired alarm started, before SLEEP_MODE_ACTIVE is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PrefUtils.getBoolean(app, PrefKeys.SLEEP_MODE_ACTIVE, false));
        front(HOME);
        // After sleep mode ends, returning to CHAT locks it again.
        assertEquals(CHAT, front(CHAT));
    }

    /** Picks now + minutes in the time picker the time view opens. */
    private static void pickTime(SleepModeActivity screen, int viewId, Calendar now, int minutes) {
        // Cloned so both calls offset the same base time without changing it.
        Calendar c = (Calendar) now.clone();
        // Adding minutes can roll into the next or previous day. Only the hour and minute are
        // used.
        c.add(Calendar.MINUTE, minutes);
        // The click opens a TimePickerDialog; idling lets it appear before it is fetched.
        screen.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        // The positive button passes the set time to the screen's listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pausedLockLocksNothing() {
        // CHAT stays in the lock list, but the pause flag, loaded by reloadSettings, stops all
        // locking.
        PrefUtils.putBoolean(app, PrefKeys.LOCK_PAUSED, true);
        AppLockService.reloadSettings();
        assertNull(front(CHAT));
    }

    @Test
    public void newAppBringsThePromptAndOkLocksIt() {
        install("com.example.notes", "Notes");
        // A package: URI carries the added package name, the form ACTION_PACKAGE_ADDED broadcasts
        // use.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        shadowOf(Looper.getMainLooper()).idle();

        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(NewInstallAppLockDialogActivity.class.getName(), prompt.getComponent().getClassName());
        // "aname" carries the label taken from the package manager, and "pname" carries the
        // package name.
        assertEquals("Notes", prompt.getStringExtra("aname"));
        assertEquals("com.example.notes", prompt.getStringExtra("pname"));
        // The package waits in PENDING_PACKAGE until the prompt is answered.
        assertEquals("com.example.notes", PrefUtils.getString(app, PrefKeys.PENDING_PACKAGE, ""));

        // The prompt shows a dialog, whose button1 (positive) is pressed to lock the app.
        Robolectric.buildActivity(NewInstallAppLockDialogActivity.class, prompt).setup();
        ((Button) ShadowDialog.getLatestDialog().findViewById(android.R.id.button1)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Answering the prompt clears the pending package and adds exactly one lock-list row.
        assertEquals("", PrefUtils.getString(app, PrefKeys.PENDING_PACKAGE, ""));
        DatabaseHelper db = new DatabaseHelper(app);
        Cursor c = db.query(DbContract.TABLE_LOCK_APP_LIST, DbContract.COLUMN_PACKAGE_NAME + " = ?", "com.example.notes");
        assertEquals(1, c.getCount());
        c.close();
        db.close();
        assertEquals("com.example.notes", front("com.example.notes"));

        // no prompt once it was turned off
        PrefUtils.putInt(app, PrefKeys.LOCK_MESSAGE_STATE, Constants.MESSAGE_HIDDEN);
        // With LOCK_MESSAGE_STATE set to MESSAGE_HIDDEN, another install starts no prompt
        // activity.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.mail")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void alarmStartsTheServiceWhileTheLockIsEnabled() {
        // Schedules the alarm that restarts the service; it is fired by hand below.
        Alarm.setAlarm(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // While the lock is enabled, the alarm starts AppLockService.
        assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        PrefUtils.putBoolean(app, PrefKeys.LOCK_ENABLED, false);
        // With the lock turned off, the same alarm fires and starts no service.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        Alarm.cancelAlarm(app);
        // Cancelling leaves no alarm scheduled.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
