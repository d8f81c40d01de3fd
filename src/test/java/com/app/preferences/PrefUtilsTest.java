/*
 * Checks preferences shared across screens, through the screens that write and read them. It
 * covers the recovery e-mail and question saved at setup and changed in the settings, and answer
 * validation. It covers theme resource look-ups falling back to this app's own resources, and the
 * counter that requests an interstitial every third counted screen. It also reads captured photo
 * files back with their app and time. Most tests drive real activities and then read PrefUtils
 * directly, idling the main looper wherever work is posted.
 */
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.model.AppInfo;
import com.app.model.Wallpaper;
import com.ixnotix.applock.CreateSecurityEmailActivity;
import com.ixnotix.applock.DashboardActivity;
import com.ixnotix.applock.MyApplication;
import com.ixnotix.applock.R;
import com.ixnotix.applock.SecurityQuestionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

/** The settings one screen writes and another reads, the theme look-ups, the ad counter, the photo store. */
@RunWith(RobolectricTestRunner.class)
public class PrefUtilsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs whatever is queued on the main looper, such as delayed work or posted callbacks.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRecoveryEmailAndQuestionOfTheSetupAreShownAndChangedInTheSettings() {
        // offline, so the setup goes straight on to the dashboard
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A saved pattern, as the first-run setup would have left before reaching this screen.
        PrefUtils.putString(app, PrefKeys.PATTERN, "[(row=0,clmn=0)]");
        // The second entry of the setup's clue array, reused below to check what the settings
        // display.
        String question = app.getResources().getStringArray(R.array.clue)[1];

        CreateSecurityEmailActivity setup = Robolectric.buildActivity(CreateSecurityEmailActivity.class).setup().get();
        ((EditText) setup.findViewById(R.id.email_addr_val)).setText("owner@example.com");
        ((TextView) setup.findViewById(R.id.clue_spinner)).setText(question);
        ((EditText) setup.findViewById(R.id.clue_val)).setText("blue");
        setup.findViewById(R.id.email_save_btn).performClick();
        idle();
        // Saving while offline starts the dashboard next.
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(setup).getNextStartedActivity().getComponent().getClassName());

        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = controller.get();
        idle();
        TextView emailText = dashboard.findViewById(R.id.email_text);
        assertEquals("owner@example.com", emailText.getText().toString());
        // The dashboard shows the chosen question in the view with this id.
        assertEquals(question, ((TextView) dashboard.findViewById(R.id.recovery_email_txt)).getText().toString());

        // a new e-mail in the settings' dialog; one that is not an address is refused
        for (String email : new String[]{"owner.example.com", "new@example.com"}) {
            dashboard.findViewById(R.id.email_layout).performClick();
            ((EditText) ShadowDialog.getLatestDialog().findViewById(android.R.id.input)).setText(email);
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        }
        // The latest toast is still the refusal, so saving the valid address showed no different
        // toast.
        assertEquals(app.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        assertEquals("new@example.com", PrefUtils.getString(app, PrefKeys.SECURITY_EMAIL, ""));
        // The on-screen e-mail updates at once, without a resume.
        assertEquals("new@example.com", emailText.getText().toString());

        // a new question on its screen, which shows the setup's
        dashboard.findViewById(R.id.secuity_question_layout).performClick();
        // Built from the intent the dashboard started, so it opens with the saved question and
        // answer.
        SecurityQuestionActivity screen = Robolectric.buildActivity(SecurityQuestionActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        TextView questionText = screen.findViewById(R.id.question_text);
        assertEquals(question, questionText.getText().toString());
        assertEquals("blue", ((EditText) screen.findViewById(R.id.answer_edit)).getText().toString());
        // Opens the list of questions in a dialog; the third child is then picked.
        questionText.performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).getChildAt(2).performClick();
        ((EditText) screen.findViewById(R.id.answer_edit)).setText("rex");
        screen.findViewById(R.id.save_button).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("rex", PrefUtils.getString(app, PrefKeys.ANSWER, ""));
        // The resume makes the dashboard reread the question, now the third entry of
        // security_questions.
        controller.pause().resume();
        assertEquals(app.getResources().getStringArray(R.array.security_questions)[2],
                ((TextView) dashboard.findViewById(R.id.recovery_email_txt)).getText().toString());
    }

    @Test
    public void anAnswerIsNotSavedBeforeAQuestionIsChosen() {
        PrefUtils.putString(app, PrefKeys.PATTERN, "[(row=0,clmn=0)]");
        SecurityQuestionActivity screen = Robolectric.buildActivity(SecurityQuestionActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.answer_edit)).setText("Rex");
        screen.findViewById(R.id.save_button).performClick();
        assertEquals(app.getString(R.string.security_question_validation), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("", PrefUtils.getString(app, PrefKeys.ANSWER, ""));
    }

    @Test
    public void themeLookupsFallBackToThisAppWhenTheThemeLacksTheResource() {
        // This app's own colour, the expected result of every fallback below.
        int ownColor = app.getResources().getColor(R.color.bg_theme, null);

        // a chosen theme that is not installed: this app's look, and the theme counts as missing
        PrefUtils.putString(app, PrefKeys.SELECTED_THEME, "com.example.theme.gone");
        // Given only the resource name, the look-up still returns this app's colour while the
        // saved theme is not installed.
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
        // Installed, but not recognised as a theme package, so it would not appear in the theme
        // list.
        assertFalse(PrefUtils.isThemePackage(app, info.packageName));
        assertEquals(ownColor, PrefUtils.getThemeColor(app, info.packageName, "bg_theme"));
        // Same constant state means the drawable came from this app's own resource.
        assertSame(app.getResources().getDrawable(R.drawable.pattern_bg, null).getConstantState(),
                PrefUtils.getThemeDrawable(app, "pattern_bg").getConstantState());

        // neither has it
        assertNull(PrefUtils.getThemeDrawable(app, info.packageName, "no_such_drawable"));
        // the default theme is never "not installed"
        assertFalse(PrefUtils.isThemeNotInstalled(app, ""));
    }

    /**
     * Counts the screens this activity's set-up adds to the interstitial counter. Nothing is
     * counted before a pattern exists. The third counted screen resets the counter and requests an
     * ad, and both the failed interstitial and the banner failures are recorded as tracker hits.
     * Once the ad-free purchase is set, the counter stays at 0 and no hits are added.
     */
    @Test
    public void everyThirdCountedScreenAsksForAnInterstitialOnlyWhenAdsMayShowAndTheHitsAreKept() {
        // before the first-run setup has saved a pattern nothing is counted
        Robolectric.buildActivity(SecurityQuestionActivity.class).setup();
        assertEquals(0, PrefUtils.getInt(app, PrefKeys.INTERSTITIAL_COUNT, 0));

        PrefUtils.putString(app, PrefKeys.PATTERN, "[(row=0,clmn=0)]");
        Robolectric.buildActivity(SecurityQuestionActivity.class).setup();
        Robolectric.buildActivity(SecurityQuestionActivity.class).setup();
        // Two counted screens leave the counter at 2.
        assertEquals(2, PrefUtils.getInt(app, PrefKeys.INTERSTITIAL_COUNT, 0));
        Robolectric.buildActivity(SecurityQuestionActivity.class).setup();
        idle();
        // the third asked for the ad and the count starts again
        assertEquals(0, PrefUtils.getInt(app, PrefKeys.INTERSTITIAL_COUNT, 0));
        // the ad stand-in serves none: that, and each banner's failure, are hits the tracker keeps
        List<Map<String, String>> hits = ((MyApplication) app).tracker.hits;
        // Exactly one interstitial request failed, the one made on the third screen.
        assertEquals(1, hits.stream().filter(hit -> "Interstitial Failed To ReceiveAd".equals(hit.get("&ec"))).count());
        assertTrue(hits.stream().anyMatch(hit -> "Banner Failed To ReceiveAd".equals(hit.get("&ec"))));

        PrefUtils.putBoolean(app, PrefKeys.AD_FREE_PURCHASE, true);
        int before = hits.size();
        Robolectric.buildActivity(SecurityQuestionActivity.class).setup();
        idle();
        assertEquals(0, PrefUtils.getInt(app, PrefKeys.INTERSTITIAL_COUNT, 0));
        // With the ad-free flag set, not even a banner failure is recorded, so the hit count is
        // unchanged.
        assertEquals(before, hits.size());
    }

    @Test
    public void capturedPhotosAreReadBackNewestFirstWithTheirAppAndTime() throws Exception {
        // Photos for two apps at times 1000 and 3000, plus an unrelated text file that the reader
        // must skip.
        assertTrue(PrefUtils.getCapturedPhotoFile(app, "com.example.mail", 1000L).createNewFile());
        assertTrue(PrefUtils.getCapturedPhotoFile(app, "com.example.chat_app", 3000L).createNewFile());
        assertTrue(new File(PrefUtils.getCapturedPhotoDir(app), "notes.txt").createNewFile());

        List<Wallpaper.CapturedPhoto> photos = PrefUtils.getCapturedPhotos(true);
        // Two, because the text file is not a captured photo.
        assertEquals(2, photos.size());
        AppInfo newest = PrefUtils.parseAppInfo(photos.get(0).info);
        assertEquals("com.example.chat_app", newest.packageName);
        // The newest is the 3000 one. Its package name keeps its underscore, and the time comes
        // back as a string.
        assertEquals("3000", newest.time);
        assertTrue(new File(photos.get(0).path).exists());
        // Passing false reverses the order, so the older mail photo comes first.
        assertEquals("com.example.mail", PrefUtils.parseAppInfo(PrefUtils.getCapturedPhotos(false).get(0).info).packageName);

        // Strings not in the form getCapturedPhotoFile produces give null rather than a partial
        // AppInfo.
        assertNull(PrefUtils.parseAppInfo("com.example.mail"));
        assertNull(PrefUtils.parseAppInfo("com.example.mail-later"));
    }
}
