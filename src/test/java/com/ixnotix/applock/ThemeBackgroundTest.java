package com.ixnotix.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.app.model.Theme.ThemeItem;
import com.app.preferences.AppLockConfig;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/** Themes and backgrounds from the content server, started from the dashboard's drawer. */
@RunWith(RobolectricTestRunner.class)
public class ThemeBackgroundTest {

    private ContentServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(0, new File("stubs/server/data"));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static Intent started(Activity activity, Class<?> target) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + target.getSimpleName());
    }

    private Activity fromDrawer(int rowId, Class<? extends Activity> target) {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(rowId).performClick();
        return Robolectric.buildActivity(target, started(dashboard, target)).setup().get();
    }

    private boolean sent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void serverThemesAreListedAndAnInstalledThemeIsSelected() throws Exception {
        PrefUtils.putString(app, PrefKeys.SELECTED_THEME, "com.example.removed.theme");
        Activity themes = fromDrawer(R.id.themeLayout, ThemeActivity.class);
        GridView serverGrid = themes.findViewById(R.id.themeFragmentContainer).findViewById(R.id.gridView);
        // the pattern lock's themes of themes.json
        waitFor(() -> serverGrid.getAdapter().getCount() == 2);
        assertEquals("Ocean", ((ThemeItem) serverGrid.getAdapter().getItem(0)).name);

        GridView installed = themes.findViewById(R.id.installedGrid);
        installed.performItemClick(null, 0, 0);
        assertEquals("", PrefUtils.getSelectedThemePackage(app));
        assertTrue(sent("Update_Change_Theme"));
    }

    @Test
    public void anInstalledThemePackageLeavesTheServerList() throws Exception {
        Activity themes = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        GridView serverGrid = themes.findViewById(R.id.themeFragmentContainer).findViewById(R.id.gridView);
        waitFor(() -> serverGrid.getAdapter().getCount() == 2);

        PackageInfo info = new PackageInfo();
        info.packageName = "com.ixnotix.applock.theme.ocean";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName)));

        waitFor(() -> serverGrid.getAdapter().getCount() == 1);
        assertTrue(sent("Refresh_Theme"));
        assertEquals("Forest", ((ThemeItem) serverGrid.getAdapter().getItem(0)).name);
    }

    @Test
    public void aServerBackgroundIsDownloadedThenPreviewedForTheLockType() throws Exception {
        BackgroundThemeActivity backgrounds = (BackgroundThemeActivity) fromDrawer(R.id.backgroundLayout, BackgroundThemeActivity.class);
        GridView online = backgrounds.findViewById(R.id.backgroundFragmentContainer).findViewById(R.id.gridView);
        waitFor(() -> online.getAdapter().getCount() == 4);

        online.performItemClick(null, 0, 0);
        waitFor(() -> online.getAdapter().getCount() == 3);
        File saved = new File(Environment.getExternalStorageDirectory(), AppLockConfig.backgroundPackage + "/101.jpg");
        assertTrue(saved.length() > 0);

        // "refresh" put it among the downloaded ones; the PIN lock previews on the password screen
        backgrounds.findViewById(R.id.downloadedTab).performClick();
        GridView downloaded = backgrounds.findViewById(R.id.downloadedGrid);
        assertEquals(1, downloaded.getAdapter().getCount());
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
    public void aDeviceImageOpensThePreviewOfEachLockType() throws Exception {
        BackgroundThemeActivity backgrounds = Robolectric.buildActivity(BackgroundThemeActivity.class).setup().get();
        File image = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        backgrounds.findViewById(R.id.deviceTab).performClick();
        Intent pick = shadowOf(backgrounds).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        String[] types = {"0", "1", "2", "3", "4"};
        Class<?>[] previews = {ShowBackgroundPasswordActivity.class, ShowBackgroundPatternActivity.class,
                ShowBackgroundPasswordActivity.class, ShowBackgroundPictureActivity.class, ShowBackgroundPaintActivity.class};
        for (int i = 0; i < types.length; i++) {
            PrefUtils.putString(app, PrefKeys.LOCK_TYPE, types[i]);
            shadowOf(backgrounds).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
            assertEquals(image.getAbsolutePath(), started(backgrounds, previews[i]).getStringExtra("file"));
        }
    }
}
