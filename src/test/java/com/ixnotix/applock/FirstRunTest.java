/*
 * Walks the launcher flow in Robolectric by building each activity from the intent the previous
 * one started. `LockTestSupport.started` reads that intent from the shadow's started-activity
 * queue, so each step fails early if the expected screen was never launched. The first test sets a
 * pattern and the recovery details against a local `ContentServer`, which records the email it is
 * sent. The second test stores a pattern first, so the splash takes the launcher path and the
 * app's own lock opens.
 */
package com.ixnotix.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.app.patternview.ThemePatternView;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.app.views.LockTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import contentserver.ContentServer;

/** The launcher: the first-run setup, and the lock screen for the app itself afterwards. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void theFirstRunSetsAPatternAndTheRecoveryDetailsThenReachesTheDashboard() throws Exception {
        // The server is stopped in the finally block even when an assertion fails, so it does not
        // outlive the test.
        ContentServer server = ContentServer.start(0, new File("stubs/server/data"));
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Built from the exact intent the splash started, so any extras the splash put on it
            // reach the create screen as in a real launch.
            Activity create = Robolectric.buildActivity(CreatePatternActivity.class,
                    LockTestSupport.started(splash, CreatePatternActivity.class)).setup().get();
            ThemePatternView patternView = (ThemePatternView) create.findViewById(R.id.CreatePatternPatternView);
            // The first drawing goes along the top row, then down to the middle of the right
            // column (cells 0, 1, 2, 5).
            LockTestSupport.draw(patternView, 0, 1, 2, 5);
            // a wrong confirmation, then the right one before the restart is due
            LockTestSupport.draw(patternView, 0, 1, 2);
            // Runs the main-looper tasks due within 600 ms of fake time; the restart posted after
            // the mismatch must fall later than this for the next draw to count as the
            // confirmation.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            LockTestSupport.draw(patternView, 0, 1, 2, 5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            // Cell 5 is stored as row=1,clmn=2 because 5/3 = 1 and 5%3 = 2; the order of the list
            // is the order the cells were drawn.
            assertEquals("[(row=0,clmn=0), (row=0,clmn=1), (row=0,clmn=2), (row=1,clmn=2)]",
                    PrefUtils.getString(create, PrefKeys.PATTERN, ""));

            Activity email = Robolectric.buildActivity(CreateSecurityEmailActivity.class,
                    LockTestSupport.started(create, CreateSecurityEmailActivity.class)).setup().get();
            ((EditText) email.findViewById(R.id.email_addr_val)).setText("owner@example.com");
            ((TextView) email.findViewById(R.id.clue_spinner)).setText(email.getResources().getStringArray(R.array.clue)[0]);
            ((EditText) email.findViewById(R.id.clue_val)).setText("Rex");
            email.findViewById(R.id.email_save_btn).performClick();
            // Saving goes through the server, so the dashboard is started later; the test waits
            // until the shadow records a started activity before looking for it.
            ThemeBackgroundTest.waitFor(() -> shadowOf(email).peekNextStartedActivity() != null);
            LockTestSupport.started(email, DashboardActivity.class);
            // The server's first saved entry carries the address under email_id, while the clue
            // answer is kept locally in preferences.
            assertEquals("owner@example.com", server.getSavedEmails().get(0).get("email_id"));
            assertEquals("Rex", PrefUtils.getString(email, PrefKeys.ANSWER, ""));
        } finally {
            server.stop();
        }
    }

    @Test
    public void onceALockIsSetTheLauncherOpensTheLockForTheAppItself() {
        Application app = RuntimeEnvironment.getApplication();
        // A stored pattern is what marks the lock as set up; this two-cell value uses the same
        // format the setup writes.
        PrefUtils.putString(app, PrefKeys.PATTERN, "[(row=0,clmn=0), (row=1,clmn=1)]");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class,
                LockTestSupport.started(splash, LauncherActivity.class)).setup().get();
        Intent lock = LockTestSupport.started(launcher, LockActivity.class);
        // The lock is opened for this app's own package, so the app is locked like any other
        // locked app.
        assertEquals(app.getPackageName(), lock.getStringExtra("pkg"));
        assertTrue(splash.isFinishing());
    }
}
