/*
 * Robolectric tests of LockActivity for each LOCK_TYPE value: "0" PIN pad, "1" pattern, "2"
 * password, "3" picture points and "4" drawn gesture. setUp stores a pattern and the secret "1234"
 * and installs a package labelled Chat. The lock() helper sets the type and builds the screen with
 * a "pkg" extra. When "pkg" is the app's own package, a right entry opens DashboardActivity. For
 * another package, the screen just finishes, as the themed-pattern test shows. Other tests cover
 * the forgot-password flow, the intruder photo at a chosen wrong attempt and the magic screen
 * shown in front of the lock. Drawing, touching and started-activity checks come from
 * LockTestSupport.
 */
package com.app.views;

import static com.app.views.LockTestSupport.draw;
import static com.app.views.LockTestSupport.installTheme;
import static com.app.views.LockTestSupport.started;
import static com.app.views.LockTestSupport.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.magic.MagicScreenLockActivity;
import com.app.patternlockview.ThemePatternLockView;
import com.app.patternview.ThemePatternView;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.ixnotix.applock.CreatePatternActivity;
import com.ixnotix.applock.CreatePictureLockActivity;
import com.ixnotix.applock.DashboardActivity;
import com.ixnotix.applock.ForgotPasswordActivity;
import com.ixnotix.applock.LockActivity;
import com.ixnotix.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** LockActivity with "pkg" for each lock type: a right entry opens the app, a wrong one says so. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Read as row*3+column, these cells are 0, 1, 2 and 5: the indices the tests draw as the
        // right pattern.
        PrefUtils.putString(app, PrefKeys.PATTERN, "[(row=0,clmn=0), (row=0,clmn=1), (row=0,clmn=2), (row=1,clmn=2)]");
        // The same "1234" serves as both the PIN and the password.
        PrefUtils.putString(app, PrefKeys.PASSWORD, "1234");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.chat";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Gives the locked package the label "Chat", which the magic screen's stopped message
        // uses.
        info.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private LockActivity lock(String lockType, String pkg) {
        // Set before setup, so the activity reads the new type while it is being created.
        PrefUtils.putString(app, PrefKeys.LOCK_TYPE, lockType);
        return Robolectric.buildActivity(LockActivity.class,
                new Intent(app, LockActivity.class).putExtra("pkg", pkg)).setup().get();
    }

    private <T extends View> T find(LockActivity lock, Class<T> type) {
        // Searches the whole window under the decor view, since lock views are added at run time
        // rather than found by id.
        return LockTestSupport.find(lock.getWindow().getDecorView(), type);
    }

    private void assertWrong(LockActivity lock, int message) {
        // A wrong entry must show the same message both in the status line and as a toast, start
        // nothing and leave the screen open.
        assertEquals(app.getString(message), ((TextView) lock.findViewById(R.id.lock_status_text)).getText().toString());
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(lock).getNextStartedActivity());
        assertFalse(lock.isFinishing());
        // Lets any work the screen delays after a failure run before the next attempt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void assertOpensDashboard(LockActivity lock) {
        // The lock screen guards the app's own package, so a right entry goes on to the dashboard
        // and closes the lock screen.
        started(lock, DashboardActivity.class);
        assertTrue(lock.isFinishing());
    }

    private void click(LockActivity lock, int... ids) {
        for (int id : ids) lock.findViewById(id).performClick();
    }

    @Test
    public void pattern() {
        LockActivity lock = lock("1", app.getPackageName());
        // 0, 3, 6, 7 runs down the first column and then right, which does not match the stored 0,
        // 1, 2, 5.
        draw(find(lock, ThemePatternView.class), 0, 3, 6, 7);
        // A wrong pattern also makes the device vibrate.
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertWrong(lock, R.string.wrong_pattern);
        draw(find(lock, ThemePatternView.class), 0, 1, 2, 5);
        assertOpensDashboard(lock);
    }

    @Test
    public void themedPatternHasTheThemesLookAndReturnsToTheLockedApp() throws Exception {
        installTheme(app, "com.example.theme");
        PrefUtils.putString(app, PrefKeys.SELECTED_THEME, "com.example.theme");
        LockActivity lock = lock("1", "com.example.chat");
        // An installed and selected theme swaps in ThemePatternLockView and the theme's blue
        // background.
        assertTrue(find(lock, ThemePatternLockView.class) != null);
        assertEquals(0xff0000ff, ((ColorDrawable) ((ImageView) lock.findViewById(R.id.lock_background)).getDrawable()).getColor());
        draw(find(lock, ThemePatternView.class), 0, 1, 2, 5);
        // For another app's package, a right pattern just closes the lock screen and starts
        // nothing.
        assertNull(shadowOf(lock).getNextStartedActivity());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void pin() {
        LockActivity lock = lock("0", app.getPackageName());
        // 1235 differs from the PIN only in its last digit.
        click(lock, R.id.lock_pin_1, R.id.lock_pin_2, R.id.lock_pin_3, R.id.lock_pin_5);
        assertWrong(lock, R.string.lock_wrong_pin);
        click(lock, R.id.lock_pin_1, R.id.lock_pin_2, R.id.lock_pin_3, R.id.lock_pin_4);
        assertOpensDashboard(lock);
    }

    @Test
    public void password() {
        LockActivity lock = lock("2", app.getPackageName());
        EditText input = (EditText) lock.findViewById(R.id.lock_password_input);
        input.setText("123");
        // The OK button and IME_ACTION_DONE both submit the password. The wrong one goes through
        // the button, the right one through the keyboard action.
        click(lock, R.id.lock_password_ok);
        assertWrong(lock, R.string.wrong_password);
        input.setText("1234");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertOpensDashboard(lock);
    }

    @Test
    public void pictureTakesAPointOnTheForgotLinkWhichOpensOnALongPress() {
        LockActivity lock = lock("3", app.getPackageName());
        View view = find(lock, BaseLockView.class);
        float w = view.getWidth(), h = view.getHeight();
        View link = lock.findViewById(R.id.lock_forgot);
        Rect rect = new Rect();
        // Maps the forgot link's drawing rect into the lock view's coordinates to find its centre
        // in view pixels.
        link.getDrawingRect(rect);
        ((ViewGroup) view).offsetDescendantRectToMyCoords(link, rect);
        float x = rect.exactCenterX(), y = rect.exactCenterY();
        // Points are stored as fractions of the view size, "x,y;x,y": here the first at (0.25,
        // 0.25) and the second at the link's centre.
        PrefUtils.putString(app, CreatePictureLockActivity.PICTURE_POINTS, "0.2500,0.2500;" + x / w + "," + y / h);
        // held on the link: the link, not a point
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same spot 1000 ms apart make a long press, which opens
        // ForgotPasswordActivity.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
        started(lock, ForgotPasswordActivity.class);
        // The right two points in the wrong order count as a wrong entry.
        stroke(view, x, y);
        stroke(view, 0.25f * w, 0.25f * h);
        assertWrong(lock, R.string.lock_wrong_points);
        stroke(view, 0.25f * w, 0.25f * h);
        stroke(view, x, y);
        assertOpensDashboard(lock);
    }

    @Test
    public void paint() {
        // Seven (x, y) pairs, one stroke of the gesture that is saved as the right one.
        float[] zed = {20, 20, 100, 28, 180, 35, 105, 100, 30, 170, 120, 180, 210, 190};
        ArrayList<GesturePoint> points = new ArrayList<>();
        // The loop index serves as each point's timestamp.
        for (int i = 0; i < zed.length; i += 2) points.add(new GesturePoint(zed[i], zed[i + 1], i));
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        // Saved under "admin_gesture" in the "invisiblock_gesture" file in the files dir, where
        // the lock screen looks for the reference gesture.
        GestureLibrary library = GestureLibraries.fromFile(new File(app.getFilesDir(), "invisiblock_gesture"));
        library.addGesture("admin_gesture", gesture);
        library.save();
        LockActivity lock = lock("4", app.getPackageName());
        View overlay = find(lock, android.gesture.GestureOverlayView.class);
        // A different seven-point stroke, which the screen must not recognise.
        stroke(overlay, 20, 200, 65, 110, 110, 20, 155, 110, 200, 200, 110, 200, 20, 200);
        assertWrong(lock, R.string.lock_wrong_drawing);
        stroke(overlay, zed);
        assertOpensDashboard(lock);
    }

    @Test
    public void forgotPasswordProvedOnARecoveryPageLeadsToANewLock() throws Exception {
        PrefUtils.putString(app, PrefKeys.SECURITY_EMAIL, "owner@example.com");
        PrefUtils.putString(app, PrefKeys.SECURITY_QUESTION, "In which city were you born?");
        PrefUtils.putString(app, PrefKeys.ANSWER, "Paris");
        LockActivity lock = lock("1", app.getPackageName());
        // another app's broadcast does not close the lock
        LockTestSupport.sendFromAnotherApp(app, new Intent("closeactivity"));
        assertFalse(lock.isFinishing());
        click(lock, R.id.lock_forgot);
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                started(lock, ForgotPasswordActivity.class)).setup().get();
        ((EditText) forgot.findViewById(R.id.recovery_email_input)).setText("someone@example.com");
        forgot.findViewById(R.id.recovery_email_verify).performClick();
        assertEquals(app.getString(R.string.forgot_wrong_email), ShadowToast.getTextOfLatestToast());
        assertEquals("In which city were you born?",
                ((TextView) forgot.findViewById(R.id.recovery_question_text)).getText().toString());
        ((EditText) forgot.findViewById(R.id.recovery_answer_input)).setText("paris ");
        forgot.findViewById(R.id.recovery_question_verify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        started(forgot, CreatePatternActivity.class);
        // Passing recovery also closes the lock screen that started it.
        assertTrue(lock.isFinishing());
    }

    @Test
    public void theIntruderPhotoIsTakenAtTheChosenWrongAttempt() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 faces the default way and camera 1 faces the front, and the front-camera
        // feature is declared so the screen can find one.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        PrefUtils.putString(app, PrefKeys.INTRUDER_PHOTO, Constants.ON);
        // HINT "2" chooses the second wrong attempt for the photo, so the first wrong attempt
        // takes none.
        PrefUtils.putString(app, PrefKeys.HINT, "2");
        LockActivity lock = lock("0", "com.example.chat");
        click(lock, R.id.lock_pin_9, R.id.lock_pin_9, R.id.lock_pin_9, R.id.lock_pin_9);
        assertTrue(PrefUtils.getCapturedPhotos(true).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(lock, R.id.lock_pin_9, R.id.lock_pin_9, R.id.lock_pin_9, R.id.lock_pin_9);
        // The photo's info records the package that was guarded when the photo was taken.
        assertEquals("com.example.chat", PrefUtils.parseAppInfo(PrefUtils.getCapturedPhotos(true).get(0).info).packageName);
        // Taking a photo also turns on SHOW_CAPTURE_CARD.
        assertEquals(Constants.ON, PrefUtils.getString(app, PrefKeys.SHOW_CAPTURE_CARD, Constants.OFF));
    }

    @Test
    public void theAppliedMagicScreenComesFirst() {
        PrefUtils.putString(app, PrefKeys.MAGIC_SCREEN, Constants.ON);
        // With the "stopped" magic screen, a fake crash message using the app's label covers the
        // lock.
        PrefUtils.putString(app, PrefKeys.MAGIC_SCREEN_DATA, MagicScreenLockActivity.STOPPED);
        LockActivity lock = lock("0", "com.example.chat");
        assertEquals("Unfortunately, Chat has stopped.",
                ((TextView) lock.findViewById(R.id.lock_stopped_message)).getText().toString());
        // Only a long press on OK removes the magic layer and shows the real lock.
        lock.findViewById(R.id.lock_stopped_ok).performLongClick();
        assertEquals(View.GONE, lock.findViewById(R.id.lock_magic_container).getVisibility());

        PrefUtils.putString(app, PrefKeys.MAGIC_SCREEN_DATA, MagicScreenLockActivity.FINGERPRINT);
        lock = lock("0", "com.example.chat");
        // With the fingerprint magic screen, a short tap only reports an unauthorized finger. A
        // long press dismisses the magic layer.
        click(lock, R.id.lock_finger_circle);
        assertEquals(app.getString(R.string.finger_unauthorized),
                ((TextView) lock.findViewById(R.id.lock_finger_status)).getText().toString());
        lock.findViewById(R.id.lock_finger_circle).performLongClick();
        assertEquals(View.GONE, lock.findViewById(R.id.lock_magic_container).getVisibility());
    }
}
