/*
 * Moves a photo from a device folder into the app's vault and back, driven from the dashboard. A
 * registered MediaStoreProvider supplies the device's images from an in-memory list. Its delete
 * call shows when the app removes a moved original from the media store. The vault grid is checked
 * after each step: folder list, folder photos and empty vault. Files are checked on both the
 * device and the vault side.
 */
package com.app.photovault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.ixnotix.applock.DashboardActivity;
import com.ixnotix.applock.R;

import static com.ixnotix.applock.ThemeBackgroundTest.waitFor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Photos of a device folder moved into the vault and out again, from the home page. */
@RunWith(RobolectricTestRunner.class)
public class PhotoVaultTest {

    /** The device's media store: the images it was given, minus those deleted. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so the test can fill it before the provider is created and read it afterwards;
         * cleared at the start of the test.
         */
        static final List<String> images = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query gets every image whatever its uri, projection or selection. Each row
            // holds the file path and, as bucket name, its parent folder's name, so both files
            // fall under "Camera".
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            for (String path : images) {
                cursor.addRow(new Object[]{path, new File(path).getParentFile().getName()});
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Expects the path as the first selection argument; returns 1 if it was listed and
            // removed, 0 otherwise.
            return images.remove(args[0]) ? 1 : 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Presses OK on the latest dialog, then runs the work that press posted to the main looper.
     */
    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void photosOfADeviceFolderGoIntoTheVaultAndOutAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A Camera folder under the public Pictures directory, matching the bucket name the
        // provider reports.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera");
        camera.mkdirs();
        MediaStoreProvider.images.clear();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File file = new File(camera, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            MediaStoreProvider.images.add(file.getAbsolutePath());
        }
        // Registered under the media store authority, so the app's media queries reach this
        // provider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.privacy_vault_layout).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(PhotoDetailAddVaultActivity.class.getName(), intent.getComponent().getClassName());
        Activity vault = Robolectric.buildActivity(PhotoDetailAddVaultActivity.class, intent).setup().get();
        GridView grid = vault.findViewById(R.id.vault_grid);
        // The vault starts empty.
        assertEquals(0, grid.getAdapter().getCount());

        // add photos: the device's folders, then the Camera folder's photos
        vault.findViewById(R.id.vault_action).performClick();
        // One entry: the single device folder the provider's rows describe.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        // Opening the folder loads its two photos, which may arrive after the click returns.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        vault.findViewById(R.id.vault_action).performClick();
        // Acting with nothing selected only shows a toast.
        assertEquals(app.getString(R.string.vault_select_photos), ShadowToast.getTextOfLatestToast());
        // Selects the first photo, a.jpg, the order in which the files were added to the list.
        grid.performItemClick(null, 0, 0);
        vault.findViewById(R.id.vault_action).performClick();
        confirmDialog();

        // The moved photo keeps its folder name under the app's files/vault directory.
        File inVault = new File(app.getFilesDir(), "vault/Camera/a.jpg");
        assertTrue(inVault.exists());
        assertFalse(new File(camera, "a.jpg").exists());
        // Only b.jpg remains in the media store, since the move deleted a.jpg's entry through the
        // provider.
        assertEquals(1, MediaStoreProvider.images.size());
        assertEquals(1, grid.getAdapter().getCount());

        // the vault folder's photo taken out goes back where it came from
        grid.performItemClick(null, 0, 0);
        // Opening the vault's folder shows its single photo.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        vault.findViewById(R.id.vault_action).performClick();
        confirmDialog();
        // Taking the photo out restores it to its original path and removes the vault copy,
        // leaving nothing in the grid.
        assertTrue(new File(camera, "a.jpg").exists());
        assertFalse(inVault.exists());
        assertEquals(0, grid.getAdapter().getCount());
    }
}
