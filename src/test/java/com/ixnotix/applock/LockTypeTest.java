/*
 * Exercises each lock type end to end. A `LockTypeActivity` page is opened with a lock_type extra,
 * and its action view starts a create or change screen. Input is simulated on that screen, then
 * the stored LOCK_TYPE preference and a new `LockActivity` confirm the result. The tests share the
 * main looper and advance it with `idleFor`, so delayed finishes, confirmations and status resets
 * run without real waiting. The type codes the tests check are "0" PIN, "1" pattern, "2" password,
 * "3" picture and "4" paint. The same codes select the matching page.
 */
package com.ixnotix.applock;

import static com.app.views.LockTestSupport.draw;
import static com.app.views.LockTestSupport.started;
import static com.app.views.LockTestSupport.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.app.patternview.ThemePatternView;
import com.app.picturelockview.PictureLockView;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.app.views.LockTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** A lock type chosen and set up on the lock type screen, unlocking with it, changing it. */
@RunWith(RobolectricTestRunner.class)
public class LockTypeTest {

    /**
     * Robolectric's application for the running test; preferences written through it are the ones
     * the activities under test read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs every main-looper task that falls due within the given fake time.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the lock type screen on a page, clicks its action and starts what it opens. */
    private Activity fromPage(LockTypeActivity lockTypes, int actionId, Class<? extends Activity> target) {
        // `started` throws `AssertionError` if the click did not launch the expected class, so a
        // page in the wrong state (create versus change) fails here.
        lockTypes.findViewById(actionId).performClick();
        return Robolectric.buildActivity(target, started(lockTypes, target)).setup().get();
    }

    /**
     * Only the most recent page is held; the PIN test sets it directly so it can destroy that page
     * later.
     */
    private ActivityController<LockTypeActivity> lockTypesController;

    private LockTypeActivity lockTypes(String page) {
        // The lock_type extra selects which page opens, using the same codes as the LOCK_TYPE
        // preference.
        Intent intent = new Intent(app, LockTypeActivity.class).putExtra("lock_type", page);
        lockTypesController = Robolectric.buildActivity(LockTypeActivity.class, intent).setup();
        return lockTypesController.get();
    }

    private Activity lockScreen() {
        // A lock screen for this app's own package, opened with the same pkg extra the launcher
        // sends.
        Intent intent = new Intent(app, LockActivity.class).putExtra("pkg", app.getPackageName());
        return Robolectric.buildActivity(LockActivity.class, intent).setup().get();
    }

    private static <T extends View> T find(Activity activity, Class<T> type) {
        // Searches the whole window from the decor view, so the lock views are found by type
        // rather than by id.
        return LockTestSupport.find(activity.getWindow().getDecorView(), type);
    }

    private static void assertUnlocked(Activity lock) {
        // Unlocking is seen as two things together: the dashboard is started and the lock screen
        // finishes.
        assertNotNull(started(lock, DashboardActivity.class));
        assertTrue(lock.isFinishing());
    }

    private static void enter(Activity activity, int inputId, String text) {
        EditText input = activity.findViewById(inputId);
        input.setText(text);
        // Setting the text alone does nothing; the screens act on the Done editor action, so each
        // call is one submitted entry.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static void drawZigzag(View view) {
        // Coordinates are in tenths of the view. For a 1000 by 1000 view the stroke runs
        // (200,200), (400,500), (600,200), (800,500), (800,800).
        float w = view.getWidth() / 10f, h = view.getHeight() / 10f;
        stroke(view, 2 * w, 2 * h, 4 * w, 5 * h, 6 * w, 2 * h, 8 * w, 5 * h, 8 * w, 8 * h);
    }

    private static void drawSquare(View view) {
        // Corners sit at 20% and 80% of each side, and the stroke ends at (20%, 30%), just short
        // of its start, so its shape differs clearly from the zigzag.
        float w = view.getWidth() / 10f, h = view.getHeight() / 10f;
        stroke(view, 2 * w, 2 * h, 8 * w, 2 * h, 8 * w, 8 * h, 2 * w, 8 * h, 2 * w, 3 * h);
    }

    private static void touch(View view, float[] points) {
        for (int i = 0; i < points.length; i += 2) {
            // Each x,y pair is a fraction of the view's size and becomes a separate tap; for
            // example 0.5 on a 1080-wide view taps x = 540.
            stroke(view, points[i] * view.getWidth(), points[i + 1] * view.getHeight());
        }
    }

    /**
     * Three fractional points, tapped one after another by `touch`.
     */
    private static final float[] PICTURE_POINTS = {0.2f, 0.5f, 0.8f, 0.6f, 0.5f, 0.75f};

    @Test
    public void pinIsSetUpAndMarkedOnThePagesTheDashboardAndTheSettings() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Clicking the PIN row starts `LockTypeActivity`, and the page is built from that intent
        // rather than through `lockTypes`.
        dashboard.findViewById(R.id.lockType0Layout).performClick();
        lockTypesController = Robolectric.buildActivity(LockTypeActivity.class,
                started(dashboard, LockTypeActivity.class)).setup();
        LockTypeActivity lockTypes = lockTypesController.get();
        // another app's broadcast applies nothing
        LockTestSupport.sendFromAnotherApp(app, new Intent("updatePinApplied"));
        // The default "1" is passed, so the assertion holds whether LOCK_TYPE is unset or still
        // "1"; either way the PIN was not applied.
        assertEquals("1", PrefUtils.getString(app, PrefKeys.LOCK_TYPE, "1"));
        Activity create = fromPage(lockTypes, R.id.pin_action_text, CreatePinActivity.class);
        enter(create, R.id.pinInput, "2580");
        // The second entry confirms the first; only a matching pair saves the PIN.
        enter(create, R.id.pinInput, "2580");
        // Lets the delayed finish run, along with the updates sent to the pages still open, before
        // they are checked.
        idleFor(500);

        assertTrue(create.isFinishing());
        assertEquals("0", PrefUtils.getString(app, PrefKeys.LOCK_TYPE, "1"));
        // the pattern page, applied before, is reset; the dashboard marks the PIN
        assertEquals(app.getString(R.string.btn_change_pattern),
                ((TextView) lockTypes.findViewById(R.id.action_text)).getText().toString());
        // The dashboard, still alive, now reflects the new type: the PIN icon is selected and the
        // pattern icon is cleared.
        assertTrue(dashboard.findViewById(R.id.lockType0Icon).isSelected());
        assertFalse(dashboard.findViewById(R.id.lockType1Icon).isSelected());
        // leaving the lock type screen updates the settings row
        lockTypesController.destroy();
        // Work posted by the page's teardown runs only when the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.smart_detector),
                ((TextView) dashboard.findViewById(R.id.lock_type_txt)).getText().toString());

        Activity lock = lockScreen();
        // Each key press appends a digit, and the fourth digit of 2580 unlocks without a separate
        // submit.
        for (int key : new int[]{R.id.lock_pin_2, R.id.lock_pin_5, R.id.lock_pin_8, R.id.lock_pin_0}) {
            lock.findViewById(key).performClick();
        }
        assertUnlocked(lock);
    }

    @Test
    public void passwordIsSetUpUnlocksAndIsChangedOnItsChangeScreen() {
        LockTypeActivity lockTypes = lockTypes("2");
        Activity create = fromPage(lockTypes, R.id.password_action_text, CreatePasswordActivity.class);
        enter(create, R.id.passwordInput, "secret7");
        enter(create, R.id.passwordInput, "secret7");
        idleFor(500);
        assertEquals("2", PrefUtils.getString(app, PrefKeys.LOCK_TYPE, "1"));
        // Once the password is applied, its action label becomes the change text, and the next
        // click opens `ChangePasswordActivity` instead of the create screen.
        assertEquals(app.getString(R.string.btn_change_password),
                ((TextView) lockTypes.findViewById(R.id.password_action_text)).getText().toString());
        Activity lock = lockScreen();
        enter(lock, R.id.lock_password_input, "secret7");
        assertUnlocked(lock);

        // applied now: the page opens the Change screen (old one, then the new one twice)
        Activity change = fromPage(lockTypes, R.id.password_action_text, ChangePasswordActivity.class);
        // One input takes three entries in turn: the current password, the new one, then the new
        // one again.
        enter(change, R.id.df, "secret7");
        enter(change, R.id.df, "new-one");
        enter(change, R.id.df, "new-one");
        idleFor(500);
        assertTrue(change.isFinishing());
        lock = lockScreen();
        enter(lock, R.id.lock_password_input, "secret7");
        // The old password no longer unlocks, so the lock screen stays open.
        assertFalse(lock.isFinishing());
        enter(lock, R.id.lock_password_input, "new-one");
        assertUnlocked(lock);
    }

    @Test
    public void patternIsSetUpUnlocksAndIsChangedOnItsChangeScreen() {
        // LOCK_TYPE starts at "0", so the later "1" proves the pattern setup switched it.
        PrefUtils.putString(app, PrefKeys.LOCK_TYPE, "0");
        LockTypeActivity lockTypes = lockTypes("1");
        Activity create = fromPage(lockTypes, R.id.action_text, CreatePatternActivity.class);
        View createView = create.findViewById(R.id.CreatePatternPatternView);
        // Cells 0, 3, 6, 7, 8 run down the left column and then along the bottom row.
        draw(createView, 0, 3, 6, 7, 8);
        draw(createView, 0, 3, 6, 7, 8);
        idleFor(500);
        assertEquals("1", PrefUtils.getString(app, PrefKeys.LOCK_TYPE, "0"));
        Activity lock = lockScreen();
        draw(find(lock, ThemePatternView.class), 0, 3, 6, 7, 8);
        assertUnlocked(lock);

        Activity change = fromPage(lockTypes, R.id.action_text, ChangePatternActivity.class);
        View changeView = change.findViewById(R.id.pv_returned_pattern);
        // The change screen first asks for the current pattern; a different one shows the retry
        // message.
        draw(changeView, 0, 1, 2, 5);
        assertEquals(app.getString(R.string.wrong_pattern_try_again),
                ((TextView) change.findViewById(R.id.tv_change_pattern_create_new_pattern)).getText().toString());
        // The current pattern unlocks the change; then 0, 1, 2, 5 is the first drawing of the new
        // pattern.
        draw(changeView, 0, 3, 6, 7, 8);
        draw(changeView, 0, 1, 2, 5);
        // a wrong confirmation, then the right one before the error reset is due
        draw(changeView, 0, 1, 2);
        draw(changeView, 0, 1, 2, 5);
        // Two seconds of fake time cover the delayed finish after the right confirmation.
        idleFor(2000);
        assertTrue(change.isFinishing());
        lock = lockScreen();
        draw(find(lock, ThemePatternView.class), 0, 1, 2, 5);
        assertUnlocked(lock);
    }

    @Test
    public void pictureIsSetUpAndUnlocks() {
        LockTypeActivity lockTypes = lockTypes("3");
        Activity create = fromPage(lockTypes, R.id.picture_action_text, CreatePictureLockActivity.class);
        View touchArea = create.findViewById(R.id.backgroundLayout);
        // The first round of three taps records the points, and the status then asks for
        // confirmation.
        touch(touchArea, PICTURE_POINTS);
        assertEquals(app.getString(R.string.pl_picture_confirm),
                ((TextView) create.findViewById(R.id.pictureStatusText)).getText().toString());
        // The same three points in the same order confirm the setup.
        touch(touchArea, PICTURE_POINTS);
        idleFor(500);
        assertEquals("3", PrefUtils.getString(app, PrefKeys.LOCK_TYPE, "1"));

        Activity lock = lockScreen();
        touch(find(lock, PictureLockView.class), PICTURE_POINTS);
        assertUnlocked(lock);
    }

    @Test
    public void paintIsSetUpUnlocksAndIsChangedOnItsChangeScreen() {
        LockTypeActivity lockTypes = lockTypes("4");
        Activity create = fromPage(lockTypes, R.id.paint_action_text, CreatePaintLockActivity.class);
        GestureOverlayView createView = create.findViewById(R.id.gestureOverlayView);
        // The first stroke only records the gesture; the check below shows no gesture file is
        // written yet.
        drawZigzag(createView);
        // nothing is saved before the stroke is drawn again
        assertFalse(new java.io.File(app.getFilesDir(), "invisiblock_gesture").exists());
        drawZigzag(createView);
        idleFor(500);
        assertEquals("4", PrefUtils.getString(app, PrefKeys.LOCK_TYPE, "1"));
        Activity lock = lockScreen();
        drawZigzag(find(lock, GestureOverlayView.class));
        assertUnlocked(lock);

        Activity change = fromPage(lockTypes, R.id.paint_action_text, ChangePaintLockActivity.class);
        View changeView = change.findViewById(R.id.gesturepad);
        // The current zigzag unlocks the change, and the square is the first drawing of the new
        // gesture.
        drawZigzag(changeView);
        drawSquare(changeView);
        // the new stroke, not yet drawn again, has not replaced the old one
        lock = lockScreen();
        drawZigzag(find(lock, GestureOverlayView.class));
        assertUnlocked(lock);
        // The second square confirms the change, and the screen finishes with the square stored.
        drawSquare(changeView);
        assertTrue(change.isFinishing());
        lock = lockScreen();
        drawZigzag(find(lock, GestureOverlayView.class));
        // The old zigzag now fails, so the lock stays open.
        assertFalse(lock.isFinishing());
        // One second of fake time passes before the next try, so any delayed work after the failed
        // stroke has run.
        idleFor(1000);
        drawSquare(find(lock, GestureOverlayView.class));
        assertUnlocked(lock);
    }

    @Test
    public void pinRejectsShortOrUnconfirmedEntriesAndStartsOver() {
        // The stored PASSWORD starts empty, and the last check shows the failed rounds leave it
        // empty.
        PrefUtils.putString(app, PrefKeys.PASSWORD, "");
        Activity create = Robolectric.buildActivity(CreatePinActivity.class).setup().get();
        TextView status = create.findViewById(R.id.pinStatusText);
        // Three digits are rejected at once, while four are accepted below, so four is the
        // shortest PIN accepted.
        enter(create, R.id.pinInput, "123");
        assertEquals(app.getString(R.string.pl_pin_too_short), status.getText().toString());
        enter(create, R.id.pinInput, "1234");
        // The second entry differs from the first, so the two do not match.
        enter(create, R.id.pinInput, "4321");
        assertEquals(app.getString(R.string.pl_pin_do_not_match), status.getText().toString());
        idleFor(2000);
        // After the delay the screen starts over and asks for a first entry again.
        assertEquals(app.getString(R.string.pl_pin_enter), status.getText().toString());
        assertEquals("", PrefUtils.getString(app, PrefKeys.PASSWORD, ""));
    }

    @Test
    public void pictureTakesTheNewPointCountAndANewBackground() {
        // a new count on the applied picture lock: the page's count follows once it is made again
        PrefUtils.putString(app, PrefKeys.LOCK_TYPE, "3");
        LockTypeActivity lockTypes = lockTypes("3");
        Intent change = new Intent(app, CreatePictureLockActivity.class)
                .putExtra("apply", "apply").putExtra("change", "2");
        Activity create = Robolectric.buildActivity(CreatePictureLockActivity.class, change).setup().get();
        View touchArea = create.findViewById(R.id.backgroundLayout);
        float[] two = {0.3f, 0.3f, 0.7f, 0.7f};
        touch(touchArea, two);
        // The same two points in reverse order count as a mismatch, so the order of the taps is
        // part of the lock.
        touch(touchArea, new float[]{0.7f, 0.7f, 0.3f, 0.3f});
        assertEquals(app.getString(R.string.pl_picture_do_not_match),
                ((TextView) create.findViewById(R.id.pictureStatusText)).getText().toString());
        idleFor(2000);
        touch(touchArea, two);
        touch(touchArea, two);
        idleFor(500);
        // The new count is stored, and the open page's triger_point field shows it as well.
        assertEquals("2", PrefUtils.getString(app, PrefKeys.TOUCH_POINTS, "3"));
        assertEquals("2", ((TextView) lockTypes.findViewById(R.id.triger_point)).getText().toString());
        // Two points are saved, matching the new count.
        assertEquals(2, CreatePictureLockActivity.readPoints(app).size());

        // a new background for ShowBackgroundPictureActivity: the points are made again on it
        Intent background = new Intent(app, CreatePictureLockActivity.class).putExtra("background", "/sdcard/bg.jpg");
        // With TOUCH_POINTS now "2", each round on the new background is still two taps.
        create = Robolectric.buildActivity(CreatePictureLockActivity.class, background).setup().get();
        touchArea = create.findViewById(R.id.backgroundLayout);
        touch(touchArea, two);
        touch(touchArea, two);
        idleFor(500);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // The activity ends with RESULT_OK and hands back the background path in the file extra.
        assertEquals("/sdcard/bg.jpg", shadowOf(create).getResultIntent().getStringExtra("file"));
    }
}
