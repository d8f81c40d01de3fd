/*
 * Checks that previewing a magic screen and long-pressing it saves the choice. The choice is
 * written as a switch, a data value and a changed flag. It also checks that the chooser closes and
 * the dashboard toggle follows after a resume. A second chooser, built fresh, shows that the
 * fingerprint preview overwrites the saved value.
 */
package com.app.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.ixnotix.applock.DashboardActivity;

import static com.app.views.LockTestSupport.started;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The magic screen chosen from the settings, previewed and applied by a long press. */
@RunWith(RobolectricTestRunner.class)
public class MagicScreenTest {

    @Test
    public void aPreviewedMagicScreenIsAppliedAndTheSettingsSwitchFollows() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = controller.get();
        // Each screen is then built from the intent its predecessor actually started.
        dashboard.findViewById(R.id.magic_screen_layout).performClick();
        Activity magic = Robolectric.buildActivity(MagicScreenLockActivity.class,
                started(dashboard, MagicScreenLockActivity.class)).setup().get();

        magic.findViewById(R.id.magic_stopped_layout).performClick();
        Activity preview = Robolectric.buildActivity(PreviewStoppedActivity.class,
                started(magic, PreviewStoppedActivity.class)).setup().get();
        preview.findViewById(R.id.stop_drawable_button).performLongClick();
        // Runs the work queued on the main looper, so everything the long press posted is done
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // The fallback OFF makes a missing write fail the assertion.
        assertEquals(Constants.ON, PrefUtils.getString(app, PrefKeys.MAGIC_SCREEN, Constants.OFF));
        assertEquals(MagicScreenLockActivity.STOPPED, PrefUtils.getString(app, PrefKeys.MAGIC_SCREEN_DATA, ""));
        assertTrue(PrefUtils.getBoolean(app, PrefKeys.MAGIC_SCREEN_CHANGED, false));
        // Applying from the preview also finishes the chooser that opened it.
        assertTrue(magic.isFinishing());
        controller.pause().resume();
        assertTrue(dashboard.findViewById(R.id.magic_screen_toggle).isSelected());

        // the fingerprint scanner's preview applies the other one
        Activity magic2 = Robolectric.buildActivity(MagicScreenLockActivity.class).setup().get();
        magic2.findViewById(R.id.magic_finger_layout).performClick();
        Activity finger = Robolectric.buildActivity(PreviewFingerPrintActivity.class,
                started(magic2, PreviewFingerPrintActivity.class)).setup().get();
        finger.findViewById(R.id.status_text_view).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same data key now holds the fingerprint value, replacing STOPPED.
        assertEquals(MagicScreenLockActivity.FINGERPRINT, PrefUtils.getString(app, PrefKeys.MAGIC_SCREEN_DATA, ""));
    }
}
