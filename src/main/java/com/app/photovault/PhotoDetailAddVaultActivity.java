/*
 * Moves photos between the device's shared image folders and a private vault under the app's files
 * dir, using one GridView whose adapter and action button change with mode. The listeners,
 * onBackPressed and VaultCallback all route through the show* methods. Each of them starts with
 * setMode, which cancels any thumbnail load still running. folderName, set when a folder's photos
 * open, names the vault folder that added photos go into. The dialogs call VaultCallback once the
 * user confirms. Each move copies and then deletes the source, then rebuilds the vault folder
 * list.
 */
package com.app.photovault;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.app.adapter.BitmapFolderAdapter;
import com.app.adapter.FolderAdapter;
import com.app.adapter.SelectableImageAdapter;
import com.app.analytics.AnalyticsTracker;
import com.app.dialog.AppDialogs;
import com.app.model.BitmapFolder;
import com.app.model.MediaFolder;
import com.app.model.SelectableItem;
import com.app.preferences.AppLog;
import com.app.preferences.PrefUtils;
import com.ixnotix.applock.BaseActivity;
import com.ixnotix.applock.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Photo vault. Photos are moved out of the device's shared image folders into the app's private
 * files dir (vault/<folder name>/), where no other app sees them, and can be moved back (to the
 * shared Pictures/<folder name>/).
 * Screens, one grid: the vault's folders (BitmapFolderAdapter) with "add photos"; the device's
 * image folders from the media store (FolderAdapter); a folder's photos to select
 * (SelectableImageAdapter) with "add to vault" or, for a vault folder, "remove from vault". Both
 * ask first (AppDialogs.showAddVaultDialog / showRemoveFromVaultDialog), which then call the
 * VaultCallback. Back goes up one screen.
 */
public class PhotoDetailAddVaultActivity extends BaseActivity {

    public interface VaultCallback {
        void addToVault(ArrayList<String> paths);

        void removeFromVault(ArrayList<String> paths);
    }

    /**
     * Screens: 0 vault folders, 1 photos of one vault folder, 2 device folders, 3 photos of one
     * device folder. Back goes 1 and 2 to 0, and 3 to 2.
     */
    private static final int MODE_VAULT_FOLDERS = 0;
    private static final int MODE_VAULT_PHOTOS = 1;
    private static final int MODE_DEVICE_FOLDERS = 2;
    private static final int MODE_DEVICE_PHOTOS = 3;

    /**
     * Target thumbnail edge in pixels. decodeThumbnail keeps halving while both sides would stay
     * at least this size.
     */
    private static final int THUMB_SIZE = 200;

    private int mode = MODE_VAULT_FOLDERS;
    private String folderName = "";
    private TextView titleText;
    private TextView emptyText;
    private TextView actionButton;
    private GridView gridView;
    private BitmapFolderAdapter vaultFolderAdapter;
    private FolderAdapter deviceFolderAdapter;
    private SelectableImageAdapter photoAdapter;
    private AppDialogs appDialogs = new AppDialogs();
    private LoadPhotosTask loadPhotosTask;

    private VaultCallback vaultCallback = new VaultCallback() {
        @Override
        public void addToVault(ArrayList<String> paths) {
            // folderName is the device bucket being viewed, so photos from a "Camera" bucket land
            // in vault/Camera/, next to any earlier ones.
            File folder = new File(getVaultDir(), folderName);
            folder.mkdirs();
            for (String path : paths) {
                File source = new File(path);
                File target = new File(folder, source.getName());
                if (target.exists()) {
                    // A name clash gets a millisecond prefix instead of overwriting the photo
                    // already in the vault.
                    target = new File(folder, System.currentTimeMillis() + "_" + source.getName());
                }
                if (moveFile(source, target)) {
                    // The photo is gone from the shared storage: the media store forgets it too.
                    getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media.DATA + " = ?", new String[]{source.getAbsolutePath()});
                }
            }
            showVaultFolders();
        }

        @Override
        public void removeFromVault(ArrayList<String> paths) {
            ArrayList<String> restored = new ArrayList<String>();
            for (String path : paths) {
                File source = new File(path);
                File folder = source.getParentFile();
                File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        folder.getName() + File.separator + source.getName());
                if (target.exists()) {
                    // A clash adds the same millisecond prefix, keeping the file already in
                    // Pictures.
                    target = new File(target.getParentFile(), System.currentTimeMillis() + "_" + target.getName());
                }
                target.getParentFile().mkdirs();
                if (moveFile(source, target)) {
                    restored.add(target.getAbsolutePath());
                }
                // an empty vault folder goes
                folder.delete();
            }
            if (restored.size() > 0) {
                // Only files that were moved are scanned, so the media store lists them again. The
                // null callback means the scan runs without waiting.
                MediaScannerConnection.scanFile(getApplicationContext(), restored.toArray(new String[0]), null, null);
            }
            showVaultFolders();
        }
    };

    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In the folder list the button opens the device folders. The device folder screen
            // hides the button, so only the two photo screens reach the selection code.
            if (mode == MODE_VAULT_FOLDERS) {
                showDeviceFolders();
                return;
            }
            ArrayList<String> selected = new ArrayList<String>();
            for (SelectableItem item : photoAdapter.getItems()) {
                if (item.selected) {
                    selected.add(item.path);
                }
            }
            // With nothing selected, no dialog opens. The mode picks whether the dialog adds to or
            // removes from the vault.
            if (selected.size() == 0) {
                PrefUtils.showToast(getActivity2(), R.string.vault_select_photos);
            } else if (mode == MODE_DEVICE_PHOTOS) {
                appDialogs.showAddVaultDialog(getActivity2(), vaultCallback, selected);
            } else if (mode == MODE_VAULT_PHOTOS) {
                appDialogs.showRemoveFromVaultDialog(getActivity2(), vaultCallback, selected);
            }
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mode == MODE_VAULT_FOLDERS) {
                BitmapFolder folder = vaultFolderAdapter.getFolder(position);
                showPhotos(MODE_VAULT_PHOTOS, folder.name, folder.files);
            } else if (mode == MODE_DEVICE_FOLDERS) {
                MediaFolder folder = deviceFolderAdapter.getFolder(position);
                showPhotos(MODE_DEVICE_PHOTOS, folder.name, folder.files);
            } else {
                // On both photo screens a tap only toggles the selection. The action button acts
                // on the selection.
                photoAdapter.toggleSelected(position);
            }
        }
    };

    /**
     * Called before every use, and creates the vault dir if needed.
     */
    private File getVaultDir() {
        File dir = new File(getFilesDir(), "vault");
        dir.mkdirs();
        return dir;
    }

    private ArrayList<String> getPhotoFiles(File folder) {
        ArrayList<String> files = new ArrayList<String>();
        // listFiles returns null for a non-directory or on an I/O error, and that gives an empty
        // list. Subfolders are left out.
        File[] list = folder.listFiles();
        if (list != null) {
            for (File file : list) {
                if (file.isFile()) {
                    files.add(file.getAbsolutePath());
                }
            }
        }
        return files;
    }

    /**
     * Copies, then deletes the source (the vault and the shared storage are different file
     * systems, so a rename does not do).
     */
    private boolean moveFile(File source, File target) {
        // Both streams close through try-with-resources, whatever happens. The source is deleted
        // only after the whole copy has been written.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // A source that could not be deleted still counts as moved and is only logged, so the
            // photo then exists in both places.
            if (!source.delete()) {
                AppLog.log("PhotoVault", "not deleted " + source.getAbsolutePath());
            }
            return true;
        } catch (Exception e) {
            AppLog.logException(e);
            // On any failure the partial target is deleted and false is returned, which leaves the
            // source as it was.
            target.delete();
            return false;
        }
    }

    private static Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the width and height, without pixels, to choose a
        // power-of-two sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // For example, 4000x3000 doubles the sample to 2, 4 and 8 (500x375). It stops there,
        // because at 16 the height would be 187, below 200. An image under 400 pixels on either
        // side keeps sample 1.
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private void setMode(int newMode, String title, int actionText) {
        // Cancelling makes AsyncTask skip onPostExecute, so a slow load cannot fill the grid of
        // the screen now shown.
        if (loadPhotosTask != null) {
            loadPhotosTask.cancel(true);
            loadPhotosTask = null;
        }
        mode = newMode;
        titleText.setText(title);
        // An actionText of 0 hides the button, which is what the device folder screen passes.
        if (actionText != 0) {
            actionButton.setText(actionText);
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    private void showEmpty(boolean empty) {
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * The vault's folders, each with its first photo as thumbnail.
     */
    private void showVaultFolders() {
        // Rebuilt from the file system on each call, so it reflects moves just made.
        setMode(MODE_VAULT_FOLDERS, getString(R.string.vault_title), R.string.vault_add_photos);
        ArrayList<BitmapFolder> folders = new ArrayList<BitmapFolder>();
        File[] dirs = getVaultDir().listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                ArrayList<String> files = getPhotoFiles(dir);
                // Folders whose photos are all gone are left out. The first listed file supplies
                // the thumbnail, decoded on the main thread.
                if (dir.isDirectory() && files.size() > 0) {
                    BitmapFolder folder = new BitmapFolder();
                    folder.name = dir.getName();
                    folder.files = files;
                    folder.thumbnail = decodeThumbnail(files.get(0));
                    folders.add(folder);
                }
            }
        }
        vaultFolderAdapter.setFolders(folders);
        gridView.setAdapter(vaultFolderAdapter);
        showEmpty(folders.size() == 0);
    }

    /**
     * The device's image folders (media store buckets), newest photos first.
     */
    private void showDeviceFolders() {
        setMode(MODE_DEVICE_FOLDERS, getString(R.string.vault_add_photos), 0);
        // The LinkedHashMap keeps first-seen order. Because rows come newest first, folders are
        // ordered by their newest photo, and that photo becomes thumbPath.
        LinkedHashMap<String, MediaFolder> buckets = new LinkedHashMap<String, MediaFolder>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                String bucket = cursor.getString(1);
                // Rows whose file is missing on disk are skipped, so stale media store entries do
                // not show.
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                if (bucket == null) {
                    // A row without a bucket name is grouped by the name of its parent directory.
                    bucket = new File(path).getParentFile().getName();
                }
                MediaFolder folder = buckets.get(bucket);
                if (folder == null) {
                    folder = new MediaFolder();
                    folder.name = bucket;
                    folder.thumbPath = path;
                    buckets.put(bucket, folder);
                }
                folder.files.add(path);
            }
        } catch (Exception e) {
            // A failed query is only logged. The grid shows whatever was gathered, or the empty
            // text.
            AppLog.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        deviceFolderAdapter.setFolders(new ArrayList<MediaFolder>(buckets.values()));
        gridView.setAdapter(deviceFolderAdapter);
        showEmpty(buckets.size() == 0);
    }

    private void showPhotos(int photosMode, String name, ArrayList<String> files) {
        setMode(photosMode, name, photosMode == MODE_VAULT_PHOTOS ? R.string.vault_remove_selected : R.string.vault_add_selected);
        folderName = name;
        // The grid starts empty, and the empty text stays hidden until the task reports how many
        // photos it read.
        photoAdapter.setEntries(new ArrayList<SelectableItem>());
        gridView.setAdapter(photoAdapter);
        showEmpty(false);
        loadPhotosTask = new LoadPhotosTask(files);
        loadPhotosTask.execute();
    }

    /**
     * Reads the thumbnails of a folder's photos off the main thread.
     */
    private class LoadPhotosTask extends AsyncTask<Void, Void, ArrayList<SelectableItem>> {

        private ArrayList<String> files;

        LoadPhotosTask(ArrayList<String> files) {
            // Copies the list, so later changes to the folder's list do not reach the background
            // loop.
            this.files = new ArrayList<String>(files);
        }

        @Override
        protected ArrayList<SelectableItem> doInBackground(Void... params) {
            ArrayList<SelectableItem> items = new ArrayList<SelectableItem>();
            for (String path : files) {
                // Checked before each decode, so a cancelled task stops early instead of reading
                // every thumbnail.
                if (isCancelled()) {
                    break;
                }
                SelectableItem item = new SelectableItem();
                item.path = path;
                // decodeFile can return null for an unreadable file. The item is still added with
                // a null bitmap.
                item.bitmap = decodeThumbnail(path);
                items.add(item);
            }
            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<SelectableItem> items) {
            photoAdapter.setEntries(items);
            showEmpty(items.size() == 0);
        }
    }

    @Override
    public void onBackPressed() {
        if (mode == MODE_VAULT_PHOTOS || mode == MODE_DEVICE_FOLDERS) {
            showVaultFolders();
        } else if (mode == MODE_DEVICE_PHOTOS) {
            showDeviceFolders();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_vault);
        AnalyticsTracker.trackScreen(getActivity2(), getString(R.string.vault_title));

        titleText = (TextView) findViewById(R.id.vault_title);
        emptyText = (TextView) findViewById(R.id.vault_empty);
        actionButton = (TextView) findViewById(R.id.vault_action);
        actionButton.setOnClickListener(actionClickListener);
        gridView = (GridView) findViewById(R.id.vault_grid);
        gridView.setOnItemClickListener(itemClickListener);

        vaultFolderAdapter = new BitmapFolderAdapter(getActivity2());
        deviceFolderAdapter = new FolderAdapter(getActivity2());
        photoAdapter = new SelectableImageAdapter(getActivity2(), imageLoader);
        showVaultFolders();
    }

    @Override
    protected void onDestroy() {
        // Stops a pending load so it does not touch the adapter after the activity is gone. Any
        // open dialog is dismissed as well.
        if (loadPhotosTask != null) {
            loadPhotosTask.cancel(true);
        }
        appDialogs.dismissCurrent();
        super.onDestroy();
    }
}
