/*
 * Lets the user pick a lock background from three tabs: online, downloaded and device. The online
 * tab hosts DownloadBackgroundFragment. The downloaded tab lists image files from the
 * backgroundPackage folder on external storage. The device tab opens the system image picker.
 * Every choice ends in openPreview, and a RefreshReceiver registered in onCreate and removed in
 * onDestroy reloads the downloaded list.
 */
package com.ixnotix.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.app.adapter.WallpaperAdapter;
import com.app.analytics.AnalyticsTracker;
import com.app.fragment.DownloadBackgroundFragment;
import com.app.model.Wallpaper;
import com.app.model.Wallpaper.CapturedPhoto;
import com.app.preferences.AppLockConfig;
import com.app.preferences.AppLog;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Backgrounds: the content server's (DownloadBackgroundFragment; a tap downloads the image into
 * AppLockConfig.backgroundPackage and sends "refresh"), the downloaded ones, and any image of the
 * device (the system's picker). A chosen image opens the background preview of the current lock
 * type with "file", where it is set.
 */
public class BackgroundThemeActivity extends BaseActivity {

    /**
     * Request code that onActivityResult checks to recognize the picker's result.
     */
    private static final int REQUEST_PICK_IMAGE = 1030;

    private TextView onlineTab, downloadedTab, deviceTab, downloadedEmpty;
    private FrameLayout onlineLayout, downloadedLayout;
    private GridView downloadedGrid;
    private WallpaperAdapter downloadedAdapter;
    private RefreshReceiver refreshReceiver;

    View.OnClickListener onlineTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showTab(0);
        }
    };

    View.OnClickListener downloadedTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showTab(1);
        }
    };

    View.OnClickListener deviceTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // If the picker cannot be started, for example when no picker app exists, the
                // error is logged and nothing else happens.
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_IMAGE);
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }
    };

    AdapterView.OnItemClickListener downloadedClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            openPreview(downloadedAdapter.getWallpaper(position).path);
        }
    };

    /**
     * Tab 0 is online and tab 1 is downloaded; the device tab only launches the picker and is
     * never marked selected here.
     */
    private void showTab(int tab) {
        onlineLayout.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
        downloadedLayout.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
        onlineTab.setSelected(tab == 0);
        downloadedTab.setSelected(tab == 1);
        // The selected tab's text uses the theme's bg_theme color, and the other tab's text uses
        // setting_txt_color.
        int selectedColor = PrefUtils.getThemeColor(getActivity2(), "bg_theme");
        int color = PrefUtils.getThemeColor(getActivity2(), "setting_txt_color");
        onlineTab.setTextColor(tab == 0 ? selectedColor : color);
        downloadedTab.setTextColor(tab == 1 ? selectedColor : color);
    }

    /**
     * The downloaded images, newest first.
     */
    private void loadDownloaded() {
        ArrayList<CapturedPhoto> items = new ArrayList<CapturedPhoto>();
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator
                + AppLockConfig.backgroundPackage);
        // listFiles returns null when the folder is missing or unreadable, and the list then stays
        // empty.
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // The arguments are reversed so that later modification times sort first.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            Wallpaper wallpaper = new Wallpaper();
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                // CapturedPhoto is an inner class of Wallpaper, so each item is created through
                // the one Wallpaper instance above.
                CapturedPhoto item = wallpaper.new CapturedPhoto();
                String name = file.getName();
                // The id is the name without its last extension: bg_12.jpg gives bg_12, while a
                // name whose only dot is at index 0 is kept whole.
                item.id = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
                item.path = file.getAbsolutePath();
                item.url = "file://" + file.getAbsolutePath();
                item.thumbUrl = item.url;
                items.add(item);
            }
        }
        downloadedAdapter.setItems(items);
        // The empty message appears only when no regular files were found.
        downloadedEmpty.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the background preview of the current lock type; the PIN lock uses the password one.
     */
    private void openPreview(String path) {
        // A picked image whose path could not be resolved arrives here as null and is ignored.
        if (path == null || path.length() == 0) {
            return;
        }
        // The lock type defaults to "1". Types "3" and "4" get their own previews, "0" and "2"
        // share the password preview, and any other value gets the pattern preview.
        String lockType = PrefUtils.getString(getActivity2(), PrefKeys.LOCK_TYPE, "1");
        Class<?> preview;
        if (lockType.equals("3")) {
            preview = ShowBackgroundPictureActivity.class;
        } else if (lockType.equals("4")) {
            preview = ShowBackgroundPaintActivity.class;
        } else if (lockType.equals("0") || lockType.equals("2")) {
            preview = ShowBackgroundPasswordActivity.class;
        } else {
            preview = ShowBackgroundPatternActivity.class;
        }
        Intent intent = new Intent(getActivity2(), preview);
        intent.putExtra("file", path);
        startActivity(intent);
    }

    /**
     * The file path of a picked image: a file address as it is, a media address through the media
     * store.
     */
    private String getPickedPath(Uri uri) {
        // file: addresses carry the path directly; any other address is resolved by querying the
        // content resolver for the DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read.
                return cursor.getString(0);
            }
        } catch (Exception e) {
            AppLog.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Returns null when the query returns no row or throws; openPreview then does nothing.
        return null;
    }

    /**
     * Rebuilds the downloaded list from disk on every "refresh" broadcast.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadDownloaded();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a data address opens a preview; cancelled picks are
        // ignored.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            openPreview(getPickedPath(data.getData()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_theme);
        AnalyticsTracker.trackScreen(getActivity2(), getString(R.string.label_background));

        onlineTab = (TextView) findViewById(R.id.onlineTab);
        onlineTab.setOnClickListener(onlineTabListener);
        downloadedTab = (TextView) findViewById(R.id.downloadedTab);
        downloadedTab.setOnClickListener(downloadedTabListener);
        deviceTab = (TextView) findViewById(R.id.deviceTab);
        deviceTab.setOnClickListener(deviceTabListener);
        onlineLayout = (FrameLayout) findViewById(R.id.backgroundFragmentContainer);
        downloadedLayout = (FrameLayout) findViewById(R.id.downloadedLayout);
        downloadedEmpty = (TextView) findViewById(R.id.downloadedEmpty);
        downloadedGrid = (GridView) findViewById(R.id.downloadedGrid);
        downloadedAdapter = new WallpaperAdapter(getActivity2());
        downloadedGrid.setAdapter(downloadedAdapter);
        downloadedGrid.setOnItemClickListener(downloadedClickListener);
        // The adapter must be set before loadDownloaded fills it, and all views must be found
        // before showTab changes them.
        loadDownloaded();
        showTab(0);

        // On recreation the fragment manager restores the existing fragment, so adding another
        // would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.backgroundFragmentContainer, new DownloadBackgroundFragment())
                    .commit();
        }

        refreshReceiver = new RefreshReceiver();
        // Registered with Constants.BROADCAST_PERMISSION, so only senders holding that permission
        // reach the receiver.
        registerReceiver(refreshReceiver, new IntentFilter("refresh"), Constants.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregister errors are caught and printed, so onDestroy never fails on them.
            unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
