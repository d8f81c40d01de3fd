/*
 * Lists the saved intruder photos from PrefUtils.getCapturedPhotos in a ListView. Each row shows
 * the photo, loaded through the activity's imageLoader, together with the name and icon of the app
 * whose unlock failed and the time. That app and time are parsed from the photo's info string. A
 * text replaces the list when there are no photos.
 */
package com.app.intrudersphoto;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.analytics.AnalyticsTracker;
import com.app.model.AppInfo;
import com.app.model.Wallpaper.CapturedPhoto;
import com.app.preferences.AppLog;
import com.app.preferences.PrefUtils;
import com.ixnotix.applock.BaseActivity;
import com.ixnotix.applock.R;

import java.util.ArrayList;

/**
 * The intruder photos taken on wrong unlock attempts, newest first, each with the app that was
 * being opened and the time. Opened from the dashboard's card and from the settings.
 */
public class PhotoCaputreShowActivity extends BaseActivity {

    private ListView photoList;
    private TextView emptyText;
    private PhotoAdapter adapter;
    /**
     * The adapter reads this field on every call, so loadPhotos can swap in a new list and then
     * notify it.
     */
    private ArrayList<CapturedPhoto> photos = new ArrayList<CapturedPhoto>();

    private class PhotoViewHolder {
        ImageView photo;
        ImageView appIcon;
        TextView appName;
        TextView time;
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are stable only until the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PhotoViewHolder viewHolder;
            // Row views are recycled. A new row stores its child views in a PhotoViewHolder tag,
            // and a reused row takes them back from that tag instead of searching again.
            if (convertView == null) {
                viewHolder = new PhotoViewHolder();
                convertView = LayoutInflater.from(getActivity2()).inflate(R.layout.item_intruder_photo, parent, false);
                viewHolder.photo = (ImageView) convertView.findViewById(R.id.intruder_photo);
                viewHolder.appIcon = (ImageView) convertView.findViewById(R.id.intruder_app_icon);
                viewHolder.appName = (TextView) convertView.findViewById(R.id.intruder_app_name);
                viewHolder.time = (TextView) convertView.findViewById(R.id.intruder_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PhotoViewHolder) convertView.getTag();
            }

            CapturedPhoto photo = photos.get(position);
            // Clears any photo left over from the recycled row, so the old image does not show
            // while the new one loads.
            viewHolder.photo.setImageResource(0);
            imageLoader.displayImage(photo.url, viewHolder.photo);

            // every listed photo's info is "<package>-<time>" (PrefUtils.getCapturedPhotos)
            AppInfo appInfo = PrefUtils.parseAppInfo(photo.info);
            // The time is the millisecond count kept as text in AppInfo.time, parsed here before
            // formatting.
            viewHolder.time.setText(PrefUtils.formatTime(getActivity2(), Long.parseLong(appInfo.time)));
            try {
                PackageManager pm = getPackageManager();
                ApplicationInfo app = pm.getApplicationInfo(appInfo.packageName, 0);
                viewHolder.appName.setText(pm.getApplicationLabel(app));
                viewHolder.appIcon.setImageDrawable(pm.getApplicationIcon(app));
            } catch (PackageManager.NameNotFoundException e) {
                // The app was removed since: its package name is all there is to show.
                viewHolder.appName.setText(appInfo.packageName);
                viewHolder.appIcon.setImageResource(0);
            }
            return convertView;
        }
    }

    private void loadPhotos() {
        // Replaces the list object, and the adapter picks up the new one through the field.
        // notifyDataSetChanged must come after the assignment, or the list would redraw the old
        // data.
        photos = PrefUtils.getCapturedPhotos(true);
        AppLog.log("PhotoCaputreShowActivity", "photos " + photos.size());
        adapter.notifyDataSetChanged();
        // An empty result shows the empty text. Otherwise the text is hidden and the list shows.
        emptyText.setVisibility(photos.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_photos);
        AnalyticsTracker.trackScreen(getActivity2(), getString(R.string.label_intruder_photos));

        photoList = (ListView) findViewById(R.id.intruder_photo_list);
        emptyText = (TextView) findViewById(R.id.intruder_empty_text);
        // The adapter is attached before loadPhotos, because loadPhotos notifies it.
        adapter = new PhotoAdapter();
        photoList.setAdapter(adapter);
        loadPhotos();
    }
}
