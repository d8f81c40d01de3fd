/*
 * Drives the dashboard's two `ViewPager` pages (the app list at position 0 and the settings at 1),
 * its drawer buttons, and the screens they open. Each test checks side effects in preferences, in
 * the lock table through `DatabaseHelper`, and in the shadow package manager. Alarms,
 * notifications and started services are checked the same way. Every click idles the main looper,
 * so posted work has finished before the assertions. Started activities and services come from the
 * application shadow's queues in order, so each read consumes one entry, and a test that needs a
 * fresh read clears the queue first.
 */
package com.ixnotix.applock;

import static com.ixnotix.applock.ThemeBackgroundTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.database.DatabaseHelper;
import com.app.database.DbContract;
import com.app.fragment.PrivacyFragment;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.app.profile.LockProfileList;
import com.app.receiver.AppLockService;
import com.app.receiver.DeviceAdmin;
import com.app.receiver.StepWindowService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Locking apps as the dashboard (home pages, drawer, settings page) reaches them. */
@RunWith(RobolectricTestRunner.class)
public class LockingDashboardTest {

    private Application app;

    @Before
    public void setUp() {
        // Taken anew before each test, so every test works on that test's application.
        app = RuntimeEnvironment.getApplication();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DashboardActivity dashboard() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Idles after setup so that work posted while the page fragments are created has run
        // before the tests read them.
        idle();
        return dashboard;
    }

    private Fragment page(DashboardActivity dashboard, int position) {
        // `FragmentPagerAdapter` tags each page fragment android:switcher:<pager id>:<position>;
        // the lookup returns null for a page that was never created.
        return dashboard.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.homeViewPager + ":" + position);
    }

    private void click(View view, int id) {
        // Idling after every click lets handlers and dialogs posted by the click appear before the
        // next step.
        view.findViewById(id).performClick();
        idle();
    }

    private void click(android.app.Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    private void clickDialogButton(int id) {
        // Clicks a view in the most recently shown dialog; android.R.id.button1 is the positive
        // button.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    private String nextActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Consumes the next started activity, returning the class name for an explicit intent or
        // the action for an implicit one such as a settings or chooser intent.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    private int lockedRows(String where, String... args) {
        // Opens and closes its own helper and cursor on each call, so the counts always reflect
        // what is in the table at that moment.
        DatabaseHelper db = new DatabaseHelper(app);
        Cursor c = db.query(DbContract.TABLE_LOCK_APP_LIST, where, args);
        int count = c.getCount();
        c.close();
        db.close();
        return count;
    }

    @Test
    public void homePageLocksTheChosenAppAndTheSwitchRunsTheService() throws Exception {
        PackageManager pm = app.getPackageManager();
        // Registers a fake installed app with a MAIN/LAUNCHER activity so that the privacy page
        // lists it.
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = "com.example.chat";
        info.nonLocalizedLabel = "Chat";
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = info.packageName;
        packageInfo.applicationInfo = info;
        shadowOf(pm).installPackage(packageInfo);
        ComponentName main = new ComponentName("com.example.chat", "com.example.chat.Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);

        DashboardActivity dashboard = dashboard();
        PrivacyFragment privacy = (PrivacyFragment) page(dashboard, 0);
        // The list fills in after the dashboard is built, so the test waits until `isLocked`
        // reports false.
        waitFor(() -> !privacy.isLocked());
        ListView list = (ListView) privacy.getView().findViewById(R.id.privacy_app_list);
        // A `ListView` creates no child rows until it is measured and laid out, hence the fixed
        // 1080 by 1920 layout before row 0 is read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertEquals("Chat", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        click(row, R.id.lock_toggle);
        // One toggle tap inserts exactly one lock-table row for the package, and the toggle then
        // shows as selected.
        assertEquals(1, lockedRows(DbContract.COLUMN_PACKAGE_NAME + " = ?", "com.example.chat"));
        assertTrue(list.getChildAt(0).findViewById(R.id.lock_toggle).isSelected());

        // the switch turns the lock on ...
        click(dashboard, R.id.serviceToggle);
        assertTrue(PrefUtils.isLockEnabled(app));
        assertTrue(dashboard.findViewById(R.id.serviceToggle).isSelected());
        // The switch starts `AppLockService`; this read consumes the entry from the
        // started-service queue.
        assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // ... and off, once the dialog is confirmed (the switch waits for the app list)
        waitFor(() -> !privacy.isLocked());
        click(dashboard, R.id.serviceToggle);
        // Turning the lock off goes through a confirmation dialog, and only its positive button
        // stops the service.
        clickDialogButton(android.R.id.button1);
        assertFalse(PrefUtils.isLockEnabled(app));
        assertFalse(dashboard.findViewById(R.id.serviceToggle).isSelected());
        assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void profilesAfterUsageAccess() {
        DashboardActivity dashboard = dashboard();
        // lock off: the profile button offers to turn it on
        click(dashboard, R.id.serviceButton);
        // Confirming the dialog turns the lock on, which the profile path needs before it checks
        // usage access.
        clickDialogButton(android.R.id.button1);
        assertTrue(PrefUtils.isLockEnabled(app));

        // no usage access: the prompt, which opens the usage access settings
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Marks this app's usage-stats operation as ignored, so the profile button takes the
        // no-access branch.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        // Drops activities queued earlier, so `nextActivity` reads the one started by this click.
        shadowOf(app).clearNextStartedActivities();
        click(dashboard, R.id.serviceButton);
        assertEquals(UsageAccessActivity.class.getName(), nextActivity());
        UsageAccessActivity usage = Robolectric.buildActivity(UsageAccessActivity.class).setup().get();
        click(usage, R.id.settings_txt);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextActivity());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        click(dashboard, R.id.serviceButton);
        // With access allowed, the same button opens the profile list instead of the prompt.
        assertEquals(LockProfileList.class.getName(), nextActivity());

        ActivityController<LockProfileList> controller = Robolectric.buildActivity(LockProfileList.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.profile_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Only the default profile exists at first.
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals(app.getString(R.string.default_profile_name), ((TextView) row.findViewById(R.id.name)).getText().toString());
        click(row, R.id.check_icon);
        assertEquals(app.getString(R.string.default_profile_name), PrefUtils.getString(app, PrefKeys.SELECTED_PROFILE, ""));
        // Selecting the default profile stores its name and fills the lock table with eight rows,
        // including one for a given package.
        assertEquals(8, lockedRows(null));
        assertEquals(1, lockedRows(DbContract.COLUMN_PACKAGE_NAME + " = ?", "com.whatsapp"));

        // a new profile holds the apps locked now
        click(controller.get(), R.id.profile_add_txt);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(android.R.id.input)).setText("Work");
        clickDialogButton(android.R.id.button1);
        assertEquals(2, list.getCount());
        // The new profile is added after the default one, at index 1.
        assertEquals("Work", ((com.app.model.AppItem) list.getItemAtPosition(1)).name);
    }

    @Test
    public void settingsTogglesAreKept() {
        Calendar now = Calendar.getInstance();
        // The sleep window starts at the current minute and ends two hours later; `Locale.US`
        // keeps the digits ASCII for the HH:mm format.
        PrefUtils.putString(app, PrefKeys.SLEEP_MODE_FROM_TIME, String.format(Locale.US, "%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
        now.add(Calendar.HOUR_OF_DAY, 2);
        PrefUtils.putString(app, PrefKeys.SLEEP_MODE_TO_TIME, String.format(Locale.US, "%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));

        DashboardActivity dashboard = dashboard();
        View settings = page(dashboard, 1).getView();
        click(settings, R.id.vibrate_layout);
        click(settings, R.id.notification_toggle);
        click(settings, R.id.package_installer_toggle);
        // The lock delay toggle opens a list dialog, and its second item is picked on the next
        // line.
        click(settings, R.id.lock_delay_toggle);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).getChildAt(1).performClick();
        click(settings, R.id.sleep_mode_toggle);
        assertEquals(Constants.OFF, PrefUtils.getString(app, PrefKeys.VIBRATE, ""));
        assertEquals(Constants.OFF, PrefUtils.getString(app, PrefKeys.LOCK_NOTIFICATION_PANEL, ""));
        // Two lock-table rows whose package ends in packageinstaller are expected after that
        // toggle.
        assertEquals(2, lockedRows(DbContract.COLUMN_PACKAGE_NAME + " LIKE '%packageinstaller'"));
        // The second choice in the delay list is stored as 30000 ms.
        assertEquals(30000L, PrefUtils.getLong(app, PrefKeys.LOCK_DELAY, 0));
        assertTrue(PrefUtils.getBoolean(app, PrefKeys.SLEEP_MODE_ACTIVE, false));
        // the service alarm and the sleep start and end alarms
        assertEquals(3, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        // device admin turned on in the system settings
        Intent enabled = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
        // The explicit component delivers the enabled broadcast to `DeviceAdmin` alone.
        enabled.setComponent(new ComponentName(app, DeviceAdmin.class));
        app.sendBroadcast(enabled);
        idle();
        assertEquals(Constants.ON, PrefUtils.getString(app, PrefKeys.DEVICE_ADMIN, ""));

        // the guide over the system settings, closed
        click(settings, R.id.battery_optimize_er_toggle);
        assertEquals(StepWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The shadow only records the start request, so the service is created and started here by
        // hand to show its overlay.
        StepWindowService guide = Robolectric.buildService(StepWindowService.class).create().startCommand(0, 0).get();
        WindowManager wm = (WindowManager) guide.getSystemService(Context.WINDOW_SERVICE);
        View overlay = null;
        // Finds the overlay that the service added to the window by looking for the view that
        // holds the OK button; if several views match, the last one wins.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view.findViewById(R.id.step_window_ok) != null) {
                overlay = view;
            }
        }
        click(overlay, R.id.step_window_ok);
        // Pressing OK on the overlay stores the battery setting and updates the toggle on the
        // still-open settings page.
        assertTrue(PrefUtils.getBoolean(app, PrefKeys.BATTERY_OPTIMIZE, false));
        assertTrue(settings.findViewById(R.id.battery_optimize_er_toggle).isSelected());

        // A new dashboard reads every setting back from storage, proving that each toggle was
        // persisted.
        View kept = page(dashboard(), 1).getView();
        assertFalse(kept.findViewById(R.id.vibrate_toggle).isSelected());
        assertFalse(kept.findViewById(R.id.notification_toggle).isSelected());
        assertTrue(kept.findViewById(R.id.package_installer_toggle).isSelected());
        assertTrue(kept.findViewById(R.id.lock_delay_toggle).isSelected());
        assertTrue(kept.findViewById(R.id.sleep_mode_toggle).isSelected());
        assertTrue(kept.findViewById(R.id.device_admin_toggle).isSelected());
        assertTrue(kept.findViewById(R.id.battery_optimize_er_toggle).isSelected());
    }

    /** The lock service's notice after each start command, or null when it shows none. */
    private Notification notice(ServiceController<AppLockService> service) {
        // Each start command rebuilds the notice from the current settings, and only the first
        // shown notification is returned.
        service.startCommand(0, 0);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return shown.isEmpty() ? null : shown.get(0);
    }

    @Test
    public void theStatusBarNoticeFollowsItsSwitchAndIsFixedWhileThePanelIsLocked() {
        ServiceController<AppLockService> service = Robolectric.buildService(AppLockService.class).create();
        View settings = page(dashboard(), 1).getView();
        // By default the notice is ongoing, so it cannot be swiped away.
        assertTrue((notice(service).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        click(settings, R.id.notification_toggle);
        // With the panel lock switched off, the notice stays but is no longer ongoing.
        assertEquals(0, notice(service).flags & Notification.FLAG_ONGOING_EVENT);
        click(settings, R.id.status_bar_toggle);
        // The status bar toggle hides the notice completely, and a second click brings it back.
        assertNull(notice(service));
        click(settings, R.id.status_bar_toggle);
        assertNotNull(notice(service));
        service.destroy();
    }

    @Test
    public void hideIconAndShowItAgain() {
        View settings = page(dashboard(), 1).getView();
        click(settings, R.id.hide_app_icon_layout);
        assertEquals(HideAppIconHelpActivity.class.getName(), nextActivity());
        HideAppIconHelpActivity help = Robolectric.buildActivity(HideAppIconHelpActivity.class).setup().get();
        ComponentName launcher = new ComponentName(app, SplashActivity.class);
        click(help, R.id.hide_or_show_app_btn);
        // Hiding disables the `SplashActivity` component, which removes the app's launcher entry.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(launcher));
        assertTrue(settings.findViewById(R.id.hide_icon_toggle).isSelected());
        // while hidden, the lock service's notice leads to the app's own lock
        ServiceController<AppLockService> service = Robolectric.buildService(AppLockService.class).create();
        // `getSavedIntent` reads the intent wrapped in the notice's `PendingIntent`.
        Intent tap = shadowOf(notice(service).contentIntent).getSavedIntent();
        service.destroy();
        assertEquals(LauncherActivity.class.getName(), tap.getComponent().getClassName());
        LauncherActivity opened = Robolectric.buildActivity(LauncherActivity.class, tap).setup().get();
        Intent lock = shadowOf(opened).getNextStartedActivity();
        // The launcher opened from the notice goes straight to the lock for this app's own
        // package.
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(app.getPackageName(), lock.getStringExtra("pkg"));
        // Seven seconds of fake time pass, so work still pending from hiding and from the launcher
        // has run before the icon is shown again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        click(help, R.id.hide_or_show_app_btn);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(launcher));
        assertFalse(settings.findViewById(R.id.hide_icon_toggle).isSelected());
    }

    @Test
    public void drawerExtrasRatePromptAndDoubleBack() {
        // A stored count of 4 makes this dashboard the fifth start, which the later check shows
        // brings up the prompt.
        PrefUtils.putInt(app, "rateus_count", 4);
        DashboardActivity dashboard = dashboard();
        click(dashboard, R.id.shareButton);
        assertEquals(Intent.ACTION_CHOOSER, nextActivity());
        click(dashboard, R.id.rateButton);
        // The rate button opens the market details URI for this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        click(dashboard, R.id.moreAppsButton);
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://search"));
        click(dashboard, R.id.aboutButton);
        assertEquals(AboutActivity.class.getName(), nextActivity());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The about screen formats the version name "1.0" into the about_version string.
        assertEquals(String.format(app.getString(R.string.about_version), "1.0"),
                ((TextView) about.findViewById(R.id.about_version_txt)).getText().toString());

        // fifth start: the rate-us prompt after three seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The prompt is posted after a delay and only appears once the looper has run three
        // seconds of fake time.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.dismiss();

        // back from the settings page returns to page 0, then twice within two seconds exits
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) dashboard.findViewById(R.id.homeViewPager);
        pager.setCurrentItem(1);
        // The first back on page 1 only returns to page 0 and does not exit.
        dashboard.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        dashboard.onBackPressed();
        // The next back only shows the exit toast, and the dashboard stays open.
        assertEquals(app.getString(R.string.doubleClickToExit), ShadowToast.getTextOfLatestToast());
        assertFalse(dashboard.isFinishing());
        dashboard.onBackPressed();
        // A third back within the two-second window finishes the dashboard.
        assertTrue(dashboard.isFinishing());
    }
}
