package com.app.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.app.model.AppInfo;
import com.app.model.Wallpaper;
import com.ixnotix.applock.CreateSecurityEmailActivity;
import com.ixnotix.applock.DashboardActivity;
import com.ixnotix.applock.R;
import com.ixnotix.applock.SecurityQuestionActivity;
import com.ixnotix.applock.SleepModeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** The settings one screen writes and another reads, the theme look-ups, the ad counter, the photo store. */
@RunWith(RobolectricTestRunner.class)
public class PrefUtilsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRecoveryEmailAndQuestionOfTheSetupAreTheOnesTheSettingsShow() {
        // offline, so the setup goes straight on to the dashboard
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PrefUtils.putString(app, PrefKeys.PASSWORD, "1234");
        String question = app.getResources().getStringArray(R.array.clue)[1];

        CreateSecurityEmailActivity setup = Robolectric.buildActivity(CreateSecurityEmailActivity.class).setup().get();
        ((EditText) setup.findViewById(R.id.email_addr_val)).setText("owner@example.com");
        ((TextView) setup.findViewById(R.id.clue_spinner)).setText(question);
        ((EditText) setup.findViewById(R.id.clue_val)).setText("blue");
        setup.findViewById(R.id.email_save_btn).performClick();
        idle();
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(setup).getNextStartedActivity().getComponent().getClassName());

        SecurityQuestionActivity settingsQuestion = Robolectric.buildActivity(SecurityQuestionActivity.class).setup().get();
        assertEquals(question, ((TextView) settingsQuestion.findViewById(R.id.question_text)).getText().toString());
        assertEquals("blue", ((EditText) settingsQuestion.findViewById(R.id.answer_edit)).getText().toString());

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle();
        assertEquals("owner@example.com", ((TextView) dashboard.findViewById(R.id.email_text)).getText().toString());
        assertEquals(question, ((TextView) dashboard.findViewById(R.id.recovery_email_txt)).getText().toString());
    }

    @Test
    public void sleepModeSwitchedOnInItsScreenIsOnInTheSettingsWithTheDefaultSchedule() {
        SleepModeActivity sleepMode = Robolectric.buildActivity(SleepModeActivity.class).setup().get();
        // the schedule BaseActivity seeds is the one the sleep-mode screen shows
        assertEquals("00:01", ((TextView) sleepMode.findViewById(R.id.activity_sleep_mode_from_time)).getText().toString());
        assertEquals("06:00", ((TextView) sleepMode.findViewById(R.id.activity_sleep_mode_to_time)).getText().toString());
        sleepMode.findViewById(R.id.sleep_mode_title_header_img_on_of).performClick();
        idle();

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle();
        assertTrue(dashboard.findViewById(R.id.sleep_mode_toggle).isSelected());
    }

    @Test
    public void themeLookupsFallBackToThisAppWhenTheThemeLacksTheResource() {
        int ownColor = app.getResources().getColor(R.color.bg_theme, null);

        // a chosen theme that is not installed: this app's look, and the theme counts as missing
        PrefUtils.putString(app, PrefKeys.SELECTED_THEME, "com.example.theme.gone");
        assertEquals(ownColor, PrefUtils.getThemeColor(app, "bg_theme"));
        assertTrue(PrefUtils.isThemeNotInstalled(app, "com.example.theme.gone"));

        // an installed package without the named resources: still this app's resources
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.theme.plain";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        PrefUtils.putString(app, PrefKeys.SELECTED_THEME, info.packageName);
        assertFalse(PrefUtils.isThemeNotInstalled(app, info.packageName));
        assertFalse(PrefUtils.isThemePackage(app, info.packageName));
        assertEquals(ownColor, PrefUtils.getThemeColor(app, info.packageName, "bg_theme"));
        assertSame(app.getResources().getDrawable(R.drawable.pattern_bg, null).getConstantState(),
                PrefUtils.getThemeDrawable(app, "pattern_bg").getConstantState());

        // neither has it
        assertNull(PrefUtils.getThemeDrawable(app, info.packageName, "no_such_drawable"));
        // the default theme is never "not installed"
        assertFalse(PrefUtils.isThemeNotInstalled(app, ""));
    }

    @Test
    public void everyThirdCountedScreenAsksForAnInterstitialOnlyWhenAdsMayShow() {
        // before the first-run setup has saved a pattern nothing is counted
        Robolectric.buildActivity(SecurityQuestionActivity.class).setup();
        assertEquals(0, PrefUtils.getInt(app, PrefKeys.INTERSTITIAL_COUNT, 0));

        PrefUtils.putString(app, PrefKeys.PATTERN, "[(row=0,clmn=0)]");
        Robolectric.buildActivity(SecurityQuestionActivity.class).setup();
        Robolectric.buildActivity(SecurityQuestionActivity.class).setup();
        assertEquals(2, PrefUtils.getInt(app, PrefKeys.INTERSTITIAL_COUNT, 0));
        Robolectric.buildActivity(SecurityQuestionActivity.class).setup();
        // the third asked for the ad and the count starts again
        assertEquals(0, PrefUtils.getInt(app, PrefKeys.INTERSTITIAL_COUNT, 0));

        PrefUtils.putBoolean(app, PrefKeys.AD_FREE_PURCHASE, true);
        Robolectric.buildActivity(SecurityQuestionActivity.class).setup();
        assertEquals(0, PrefUtils.getInt(app, PrefKeys.INTERSTITIAL_COUNT, 0));
    }

    @Test
    public void capturedPhotosAreReadBackNewestFirstWithTheirAppAndTime() throws Exception {
        assertTrue(PrefUtils.getCapturedPhotoFile(app, "com.example.mail", 1000L).createNewFile());
        assertTrue(PrefUtils.getCapturedPhotoFile(app, "com.example.chat_app", 3000L).createNewFile());
        assertTrue(new File(PrefUtils.getCapturedPhotoDir(app), "notes.txt").createNewFile());

        List<Wallpaper.CapturedPhoto> photos = PrefUtils.getCapturedPhotos(true);
        assertEquals(2, photos.size());
        AppInfo newest = PrefUtils.parseAppInfo(photos.get(0).info);
        assertEquals("com.example.chat_app", newest.packageName);
        assertEquals("3000", newest.time);
        assertTrue(new File(photos.get(0).path).exists());
        assertEquals("com.example.mail", PrefUtils.parseAppInfo(PrefUtils.getCapturedPhotos(false).get(0).info).packageName);

        assertNull(PrefUtils.parseAppInfo("com.example.mail"));
        assertNull(PrefUtils.parseAppInfo("com.example.mail-later"));
    }
}
