/*
 * Prepares a fully set-up app, then answers ClearDataActivity's opening dialog. The setup saves a
 * pattern, a recovery e-mail, one locked app and one captured photo file. SplashActivity is then
 * launched to see where it routes: a saved pattern sends it to LauncherActivity, and no pattern
 * sends it to CreatePatternActivity. That route, plus the e-mail, table and photo checks, shows
 * whether the data was wiped.
 */
package com.app.managespaceactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;

import com.app.database.DatabaseHelper;
import com.app.database.DbContract;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.app.receiver.AppLockService;
import com.ixnotix.applock.CreatePatternActivity;
import com.ixnotix.applock.LauncherActivity;
import com.ixnotix.applock.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The system's "manage space" opens ClearDataActivity: OK leaves the app as on a first run, cancel keeps it. */
@RunWith(RobolectricTestRunner.class)
public class ClearDataTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A saved pattern alone is what makes SplashActivity choose LauncherActivity.
        PrefUtils.putString(app, PrefKeys.PATTERN, "[(row=0,clmn=0), (row=0,clmn=1)]");
        PrefUtils.putString(app, PrefKeys.SECURITY_EMAIL, "owner@example.com");
        DatabaseHelper db = new DatabaseHelper(app);
        db.open();
        ContentValues values = new ContentValues();
        values.put(DbContract.COLUMN_PACKAGE_NAME, "com.example.chat");
        db.insert(DbContract.TABLE_LOCK_APP_LIST, values);
        db.close();
        // createNewFile returns true only if the file did not exist, so each test starts with
        // exactly one new photo.
        assertTrue(PrefUtils.getCapturedPhotoFile(app, "com.example.chat", 1000L).createNewFile());
    }

    /** Answers the dialog ClearDataActivity opens with; returns the class the launcher then opens. */
    private String clearAndLaunch(int button) {
        // The activity shows its dialog on start, so it is already the latest dialog here.
        Activity clear = Robolectric.buildActivity(ClearDataActivity.class).setup().get();
        // button1 is the positive (OK) button and button2 the negative (cancel) one.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Lets any clearing work posted to the main looper finish before the splash reads the
        // preferences.
        shadowOf(Looper.getMainLooper()).idle();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void confirmingLeavesTheAppAsOnAFirstRun() {
        assertEquals(CreatePatternActivity.class.getName(), clearAndLaunch(android.R.id.button1));
        PrefUtils.putString(app, PrefKeys.LOCK_TYPE, "1");
        assertEquals("", PrefUtils.getString(app, PrefKeys.SECURITY_EMAIL, ""));
        assertTrue(AppLockService.readLockedApps(app).isEmpty());
        // true asks for newest first; the order does not matter for an empty result.
        assertTrue(PrefUtils.getCapturedPhotos(true).isEmpty());
    }

    @Test
    public void cancellingKeepsTheLock() {
        // Cancelling keeps the pattern, so the splash goes to the launcher and the one locked app
        // remains.
        assertEquals(LauncherActivity.class.getName(), clearAndLaunch(android.R.id.button2));
        assertEquals(1, AppLockService.readLockedApps(app).size());
    }
}
