/*
 * Each test gets its own ContentServer and storage permissions before it runs, and the server is
 * stopped afterwards. A test opens a theme or background screen from the dashboard's drawer or
 * builds it directly. It waits for the grids to fill from the server, then clicks items and checks
 * the results: broadcasts, preferences, saved files, toasts and started activities. The grid
 * counts change only after setup returns, so every check on them polls through waitFor instead of
 * asserting at once.
 */
package com.ixnotix.applock;

import static com.app.views.LockTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.app.model.Theme.ThemeItem;
import com.app.preferences.AppLockConfig;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.app.views.LockTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/** Themes and backgrounds from the content server, started from the dashboard's drawer. */
@RunWith(RobolectricTestRunner.class)
public class ThemeBackgroundTest {

    /**
     * One test stops this server itself partway through so that a download fails.
     */
    private ContentServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(0, new File("stubs/server/data"));
        app = RuntimeEnvironment.getApplication();
        // Granted up front because the background tests write files to external storage and read
        // them back.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Up to 400 rounds, each idling the main looper and then sleeping 10 ms, so a condition gets
     * about four seconds plus the looper's own work. The sleep lets background threads progress
     * between idles. The final assertTrue fails the test if the condition never held.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The target is built from the intent that started returns for this dashboard and class, not
     * from a bare intent.
     */
    private Activity fromDrawer(int rowId, Class<? extends Activity> target) {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(rowId).performClick();
        return Robolectric.buildActivity(target, started(dashboard, target)).setup().get();
    }

    /**
     * Matches the exact action against every broadcast the app has sent during this test.
     * Robolectric gives each test a new application, so earlier tests' broadcasts are not seen.
     */
    private boolean sent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void serverThemesAreListedAndOnceInstalledOneRecoloursTheDashboard() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.themeLayout).performClick();
        Activity themes = Robolectric.buildActivity(ThemeActivity.class, started(dashboard, ThemeActivity.class)).setup().get();
        GridView serverGrid = themes.findViewById(R.id.themeFragmentContainer).findViewById(R.id.gridView);
        // the pattern lock's themes of themes.json
        waitFor(() -> serverGrid.getAdapter().getCount() == 2);
        assertEquals("Ocean", ((ThemeItem) serverGrid.getAdapter().getItem(0)).name);

        // installed, it leaves the server's list and joins the installed ones
        LockTestSupport.installTheme(app, "com.ixnotix.applock.theme.ocean");
        // The test sends ACTION_PACKAGE_ADDED itself, with a package: URI naming the theme. The
        // app's reaction to it is what the next checks expect: Ocean drops out of the server grid
        // and Refresh_Theme is sent.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.ixnotix.applock.theme.ocean")));
        waitFor(() -> serverGrid.getAdapter().getCount() == 1);
        assertTrue(sent("Refresh_Theme"));
        assertEquals("Forest", ((ThemeItem) serverGrid.getAdapter().getItem(0)).name);

        ((GridView) themes.findViewById(R.id.installedGrid)).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.ixnotix.applock.theme.ocean", PrefUtils.getSelectedThemePackage(app));
        // Reads the toolbar background as a ColorDrawable and compares it with the opaque colour
        // 0xff123456. Any other drawable type fails the cast.
        assertEquals(0xff123456, ((ColorDrawable) dashboard.findViewById(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void aServerBackgroundIsDownloadedThenPreviewedForTheLockType() throws Exception {
        BackgroundThemeActivity backgrounds = (BackgroundThemeActivity) fromDrawer(R.id.backgroundLayout, BackgroundThemeActivity.class);
        GridView online = backgrounds.findViewById(R.id.backgroundFragmentContainer).findViewById(R.id.gridView);
        waitFor(() -> online.getAdapter().getCount() == 4);

        online.performItemClick(null, 0, 0);
        // The count dropping from 4 to 3 is taken as the sign the first download finished. The
        // saved file is checked right after.
        waitFor(() -> online.getAdapter().getCount() == 3);
        // The first server item is expected under the name 101.jpg, inside the
        // AppLockConfig.backgroundPackage folder on external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), AppLockConfig.backgroundPackage + "/101.jpg");
        assertTrue(saved.length() > 0);

        // "refresh" put it among the downloaded ones; the PIN lock previews on the password screen
        backgrounds.findViewById(R.id.downloadedTab).performClick();
        GridView downloaded = backgrounds.findViewById(R.id.downloadedGrid);
        assertEquals(1, downloaded.getAdapter().getCount());
        // Set before the click because the click picks the preview for the current lock type. The
        // chosen preview gets the saved file's absolute path in the "file" extra.
        PrefUtils.putString(app, PrefKeys.LOCK_TYPE, "0");
        downloaded.performItemClick(null, 0, 0);
        assertEquals(saved.getAbsolutePath(),
                started(backgrounds, ShowBackgroundPasswordActivity.class).getStringExtra("file"));

        // the server leaves out what is downloaded already
        Activity again = Robolectric.buildActivity(BackgroundThemeActivity.class).setup().get();
        GridView onlineAgain = again.findViewById(R.id.backgroundFragmentContainer).findViewById(R.id.gridView);
        waitFor(() -> onlineAgain.getAdapter().getCount() == 3);
    }

    @Test
    public void aBackgroundThatFailsToDownloadStaysOnTheServerList() throws Exception {
        BackgroundThemeActivity backgrounds = (BackgroundThemeActivity) fromDrawer(R.id.backgroundLayout, BackgroundThemeActivity.class);
        GridView online = backgrounds.findViewById(R.id.backgroundFragmentContainer).findViewById(R.id.gridView);
        waitFor(() -> online.getAdapter().getCount() == 4);
        // Stopping the server after the list has loaded makes only the later download fail. The
        // four items already shown stay.
        server.stop();
        online.performItemClick(null, 0, 0);
        // Robolectric clears its toast record between tests, so only a toast shown in this test
        // satisfies the wait.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.background_download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(4, online.getAdapter().getCount());
        // The 'refresh' action is what moves a download into the downloaded list in the test
        // above, so its absence means nothing moved.
        assertFalse(sent("refresh"));
    }

    @Test
    public void aDeviceImageIsPreviewedForTheLockTypeAndOnceSetTheLockScreenShowsIt() throws Exception {
        BackgroundThemeActivity backgrounds = Robolectric.buildActivity(BackgroundThemeActivity.class).setup().get();
        // A real 40 by 60 JPEG, so the preview and the lock screen have a decodable image at that
        // path.
        File image = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        backgrounds.findViewById(R.id.deviceTab).performClick();
        // No picker runs. The test keeps the pick intent and answers it itself through
        // receiveResult.
        Intent pick = shadowOf(backgrounds).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // Paired by index: "0" and "2" go to the password preview, "1" to pattern, "3" to picture
        // and "4" to paint. Because "2" comes last, preview ends as a password-preview intent,
        // which the rest of the test builds.
        String[] types = {"0", "1", "3", "4", "2"};
        Class<?>[] previews = {ShowBackgroundPasswordActivity.class, ShowBackgroundPatternActivity.class,
                ShowBackgroundPictureActivity.class, ShowBackgroundPaintActivity.class, ShowBackgroundPasswordActivity.class};
        Intent preview = null;
        for (int i = 0; i < types.length; i++) {
            PrefUtils.putString(app, PrefKeys.LOCK_TYPE, types[i]);
            // The same file: URI result is replayed each round. The lock type is read when the
            // result arrives, so changing it between rounds changes which preview starts.
            shadowOf(backgrounds).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
            preview = started(backgrounds, previews[i]);
            assertEquals(image.getAbsolutePath(), preview.getStringExtra("file"));
        }

        // the password lock's preview sets it; its lock screen shows it
        Activity show = Robolectric.buildActivity(ShowBackgroundPasswordActivity.class, preview).setup().get();
        show.findViewById(R.id.confirm_btn).performClick();
        // The LockActivity below is a new activity, so it can show the image only from what this
        // confirm stored before finishing.
        assertTrue(show.isFinishing());
        // The "pkg" extra names the app's own package. The check proves only that some bitmap
        // became the background, not which image.
        Activity lock = Robolectric.buildActivity(LockActivity.class,
                new Intent(app, LockActivity.class).putExtra("pkg", app.getPackageName())).setup().get();
        assertTrue(((ImageView) lock.findViewById(R.id.lock_background)).getDrawable() instanceof BitmapDrawable);
    }
}
