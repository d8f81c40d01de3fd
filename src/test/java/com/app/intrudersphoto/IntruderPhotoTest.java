/*
 * Drives the intruder-photo and fool-snooper features through the dashboard. Each test clicks a
 * dashboard entry, then builds the started screen from the intent the dashboard actually sent,
 * using LockTestSupport.started. The first test writes a real photo file for a fake installed app
 * and checks the list row. The second saves a snooper mode, reruns the dashboard's lifecycle and
 * checks the toggle.
 */
package com.app.intrudersphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.ixnotix.applock.DashboardActivity;
import com.ixnotix.applock.R;

import org.junit.Before;
import static com.app.views.LockTestSupport.started;
import static com.ixnotix.applock.ThemeBackgroundTest.waitFor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/** The intruder photo card and list, and the fool snooper, from the dashboard and its settings. */
@RunWith(RobolectricTestRunner.class)
public class IntruderPhotoTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theDashboardCardOpensThePhotosWithTheirAppAndTime() throws Exception {
        // Installs a fake package with a label and an icon, so the photo row has an app name and
        // icon to show.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.chat";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(info.packageName, new ColorDrawable(Color.RED));
        // A fixed millisecond time. The row's text is compared with formatTime of this same value,
        // so the test does not depend on the date format.
        long time = 1700000000000L;
        // The file's place and name come from the package and the time, which is how the list
        // later finds both of them.
        File photo = PrefUtils.getCapturedPhotoFile(app, info.packageName, time);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A tiny real JPEG, so the file can be decoded as an image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // Both settings are written before the dashboard is built, so its set-up already sees
        // them.
        PrefUtils.putString(app, PrefKeys.INTRUDER_PHOTO, Constants.ON);
        PrefUtils.putString(app, PrefKeys.SHOW_CAPTURE_CARD, Constants.ON);

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        View card = dashboard.findViewById(R.id.capture_photo_layout);
        // Polls rather than asserting at once, since the card can become visible only after setup
        // returns.
        waitFor(() -> card.getVisibility() == View.VISIBLE);
        card.performClick();

        // Built from the exact intent the card's click started, so the screen gets whatever extras
        // the dashboard put in it.
        Activity photos = Robolectric.buildActivity(PhotoCaputreShowActivity.class,
                started(dashboard, PhotoCaputreShowActivity.class)).setup().get();
        ListView list = photos.findViewById(R.id.intruder_photo_list);
        // One photo file on disk gives one row.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Chat", ((TextView) row.findViewById(R.id.intruder_app_name)).getText().toString());
        assertEquals(PrefUtils.formatTime(app, time), ((TextView) row.findViewById(R.id.intruder_time)).getText().toString());
    }

    @Test
    public void theFoolSnooperModeIsChosenAndTheSettingsSwitchFollows() {
        // The controller is kept so the dashboard's pause and resume can be run again later.
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = controller.get();
        dashboard.findViewById(R.id.snooper_layout).performClick();
        Activity snooper = Robolectric.buildActivity(FoolSnooperActivity.class,
                started(dashboard, FoolSnooperActivity.class)).setup().get();

        snooper.findViewById(R.id.snooper_home_layout).performClick();
        // The fallback is OFF, so the assertion fails if nothing was saved.
        assertEquals(Constants.ON, PrefUtils.getString(app, PrefKeys.FOOL_SNOOPER, Constants.OFF));
        assertEquals(FoolSnooperActivity.MODE_HOME, PrefUtils.getString(app, PrefKeys.FOOL_SNOOPER_MODE, ""));
        // Pausing and resuming makes the dashboard read the setting again, which the toggle's
        // selected state should then reflect.
        controller.pause().resume();
        assertTrue(dashboard.findViewById(R.id.snooper_toggle).isSelected());

        snooper.findViewById(R.id.snooper_switch).performClick();
        // Here the fallback is ON, the opposite of the expected value, so a missing write would
        // also fail.
        assertEquals(Constants.OFF, PrefUtils.getString(app, PrefKeys.FOOL_SNOOPER, Constants.ON));
        assertEquals(FoolSnooperActivity.MODE_OFF, PrefUtils.getString(app, PrefKeys.FOOL_SNOOPER_MODE, ""));
    }
}
