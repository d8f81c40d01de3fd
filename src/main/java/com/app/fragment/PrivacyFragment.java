/*
 * Lists the apps that have a launcher entry, leaving out this app, sorted by name, and lets the
 * user lock or unlock each one. It also has a vault entry that opens PhotoDetailAddVaultActivity.
 * Each resume starts LoadAppsTask off the main thread. While the task runs, loadTask is non-null,
 * which blocks a second load and is what isLocked reports. The task hands over the new app list
 * and locked set on the main thread. A tap on a row or on its toggle calls toggleLock, which
 * changes the database row, the in-memory set and the service together, then redraws the list.
 */
package com.app.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.database.DatabaseHelper;
import com.app.database.DbContract;
import com.app.photovault.PhotoDetailAddVaultActivity;
import com.app.preferences.AppLog;
import com.app.preferences.PrefUtils;
import com.app.receiver.AppLockService;
import com.ixnotix.applock.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Home page 0: the photo vault entry and the installed apps that can be opened from the launcher,
 * each locked or not. A locked app is a row of local_lock_app_list; toggling one inserts or deletes
 * its row and tells the lock service.
 */
public class PrivacyFragment extends Fragment {

    /**
     * Tag for the counts logged in onPostExecute.
     */
    private String logTag = PrivacyFragment.class.getSimpleName();

    private LinearLayout vaultLayout;
    private TextView vaultText;
    private TextView titleText;
    private ListView appListView;
    private ProgressBar progressBar;
    private LockAppAdapter adapter;
    /**
     * Each finished load replaces this list as a whole; its order is the on-screen order, so click
     * positions index it directly.
     */
    private ArrayList<LockApp> apps = new ArrayList<LockApp>();
    /**
     * Package names of locked apps; toggleLock edits this set in place, and each finished load
     * replaces it with the set read through AppLockService.
     */
    private HashSet<String> lockedApps = new HashSet<String>();
    /**
     * Non-null only while a load runs; onPostExecute or onCancelled clears it.
     */
    private LoadAppsTask loadTask;

    private void initViews(View v) {
        vaultLayout = (LinearLayout) v.findViewById(R.id.privacy_vault_layout);
        vaultLayout.setOnClickListener(vaultClickListener);
        vaultText = (TextView) v.findViewById(R.id.privacy_vault_txt);
        titleText = (TextView) v.findViewById(R.id.privacy_title_txt);
        progressBar = (ProgressBar) v.findViewById(R.id.privacy_progress);
        appListView = (ListView) v.findViewById(R.id.privacy_app_list);
        adapter = new LockAppAdapter();
        appListView.setAdapter(adapter);
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes apps directly, because the adapter draws apps in the
                // same order.
                toggleLock(apps.get(position));
            }
        });
        applyThemeColors();
    }

    View.OnClickListener vaultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivity(), PhotoDetailAddVaultActivity.class));
        }
    };

    View.OnClickListener lockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The toggle's tag holds the row position set in getView, so this toggles the same app
            // as a tap on the row.
            toggleLock(apps.get((Integer) v.getTag()));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_privacy, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // a profile chosen meanwhile may have changed the locked apps
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // cancel(false) lets a running doInBackground finish, but its end goes to onCancelled,
            // which only clears loadTask.
            loadTask.cancel(false);
        }
    }

    /**
     * True while the app list is being loaded; the dashboard leaves its lock switch alone until the
     * list is there.
     */
    public boolean isLocked() {
        return loadTask != null;
    }

    /**
     * Loads the apps and their locked state again (after the lock is turned on or off, or a profile
     * changed the locked list).
     */
    public void refresh() {
        // A load that is already running is not restarted, and a detached fragment has no activity
        // to load with; the running load's result still arrives.
        if (loadTask != null || getActivity() == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        loadTask = new LoadAppsTask(getActivity().getApplicationContext());
        loadTask.execute();
    }

    /**
     * Can be called from outside before the views exist, so each view is checked for null; the
     * list redraw applies the new colors through getView.
     */
    public void applyThemeColors() {
        if (getActivity() == null) {
            return;
        }
        if (titleText != null) {
            titleText.setTextColor(PrefUtils.getThemeColor(getActivity(), "bg_theme"));
        }
        if (vaultText != null) {
            vaultText.setTextColor(PrefUtils.getThemeColor(getActivity(), "setting_txt_color"));
        }
        if (vaultLayout != null) {
            vaultLayout.setBackground(PrefUtils.getThemeDrawable(getActivity(), "layout_bg"));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void toggleLock(LockApp app) {
        // A new helper is opened and closed for each toggle. If delete or insert throws, the set
        // and the service are left as they were, and the redraw shows the old state.
        DatabaseHelper db = new DatabaseHelper(getActivity());
        db.open();
        try {
            // The in-memory set decides which way to toggle. For example, a package in the set has
            // its row deleted and leaves the set; a package not in it is inserted and joins the
            // set.
            if (lockedApps.contains(app.packageName)) {
                db.delete("local_lock_app_list", DbContract.COLUMN_PACKAGE_NAME + " = ?",
                        new String[]{app.packageName});
                lockedApps.remove(app.packageName);
                AppLockService.updateLockedApp(app.packageName, true);
            } else {
                ContentValues values = new ContentValues();
                values.put(DbContract.COLUMN_PACKAGE_NAME, app.packageName);
                // The insert ignores a conflict on the unique package column, so a row that is
                // already there stays single.
                db.insert("local_lock_app_list", values);
                lockedApps.add(app.packageName);
                AppLockService.updateLockedApp(app.packageName, false);
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
        db.close();
        // Redraws every row; getView reads lockedApps again for each toggle's state.
        adapter.notifyDataSetChanged();
    }

    /**
     * One list row: the package used for lookups, and the label that is shown and sorted on.
     */
    private static class LockApp {
        String packageName;
        String name;
    }

    private class LoadAppsTask extends AsyncTask<Void, Void, ArrayList<LockApp>> {
        private Context context;
        /**
         * Filled in the background and handed to lockedApps in onPostExecute; it stays empty if
         * reading fails.
         */
        private HashSet<String> locked = new HashSet<String>();

        LoadAppsTask(Context context) {
            this.context = context;
        }

        @Override
        protected ArrayList<LockApp> doInBackground(Void... params) {
            ArrayList<LockApp> result = new ArrayList<LockApp>();
            // Any exception ends the load early and returns what has been collected so far,
            // possibly an empty list.
            try {
                locked = AppLockService.readLockedApps(context);
                PackageManager pm = context.getPackageManager();
                Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
                launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> infos = pm.queryIntentActivities(launcherIntent, 0);
                // A package with several launcher activities appears only once, under its
                // application label rather than an activity label.
                HashSet<String> seen = new HashSet<String>();
                for (ResolveInfo info : infos) {
                    String pkg = info.activityInfo.packageName;
                    // this app locks itself from its own launcher screen
                    if (pkg.equals(context.getPackageName()) || !seen.add(pkg)) {
                        continue;
                    }
                    LockApp app = new LockApp();
                    app.packageName = pkg;
                    app.name = "" + info.activityInfo.applicationInfo.loadLabel(pm);
                    result.add(app);
                }
                // The Collator sorts by the default locale's rules, so "apple" comes before "Zoo",
                // which plain String order would reverse because 'Z' (90) is below 'a' (97).
                final Collator collator = Collator.getInstance();
                Collections.sort(result, new Comparator<LockApp>() {
                    @Override
                    public int compare(LockApp a, LockApp b) {
                        return collator.compare(a.name, b.name);
                    }
                });
            } catch (Exception e) {
                AppLog.logException(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<LockApp> result) {
            // Cleared before the detach check, so a later refresh can start even when this result
            // is dropped.
            loadTask = null;
            if (getActivity() == null) {
                return;
            }
            AppLog.log(logTag, "apps " + result.size() + " locked " + locked.size());
            // Both fields are replaced together on the main thread, so the adapter never draws a
            // new list against an old locked set.
            apps = result;
            lockedApps = locked;
            progressBar.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }

        /**
         * Runs instead of onPostExecute after a cancel; the result is dropped.
         */
        @Override
        protected void onCancelled(ArrayList<LockApp> result) {
            loadTask = null;
        }
    }

    private class LockAppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; every view in it is set below, so nothing from the row's
            // earlier app remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.privacy_app_item, parent, false);
            }
            LockApp app = apps.get(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.app_icon);
            TextView name = (TextView) convertView.findViewById(R.id.app_name);
            ImageView lockToggle = (ImageView) convertView.findViewById(R.id.lock_toggle);
            try {
                // An app uninstalled since the load has no icon, so its row shows none.
                icon.setImageDrawable(getActivity().getPackageManager().getApplicationIcon(app.packageName));
            } catch (PackageManager.NameNotFoundException e) {
                icon.setImageDrawable(null);
            }
            name.setText(app.name);
            name.setTextColor(PrefUtils.getThemeColor(getActivity(), "setting_txt_color"));
            lockToggle.setImageDrawable(PrefUtils.getThemeDrawable(getActivity(), "radioonoff"));
            // The theme's radioonoff drawable is drawn in its selected state for a locked app.
            lockToggle.setSelected(lockedApps.contains(app.packageName));
            // The position tag that lockClickListener reads back.
            lockToggle.setTag(position);
            lockToggle.setOnClickListener(lockClickListener);
            return convertView;
        }
    }
}
