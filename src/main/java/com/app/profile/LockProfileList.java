/*
 * Lists the saved lock profiles and lets the user pick one or add one. onCreate wires the add
 * button and the adapter, then loadProfiles fills the adapter from the profile table. Tapping a
 * row's check either blanks the stored choice or calls selectProfile. selectProfile writes the id
 * and name to preferences, rewrites the locked-app table from the profile's comma-separated
 * packages and asks the running lock service to read it again. addProfile saves the apps locked at
 * that moment under a typed name and reloads the list.
 */
package com.app.profile;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.app.adapter.AppListAdapter;
import com.app.database.DatabaseHelper;
import com.app.database.DbContract;
import com.app.model.AppItem;
import com.app.preferences.AppLog;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.app.receiver.AppLockService;
import com.ixnotix.applock.BaseActivity;
import com.ixnotix.applock.R;

import java.util.ArrayList;

/**
 * The lock profiles (rows of local_lock_app_list_profile). Checking one stores it under
 * SELECTED_ITEM (its id) and SELECTED_PROFILE (its name) and makes its apps the locked apps;
 * checking it again leaves no profile chosen. A new profile holds the apps locked now.
 */
public class LockProfileList extends BaseActivity {

    private String logTag = LockProfileList.class.getSimpleName();
    private LinearLayout headerLayout;
    private TextView titleText;
    private TextView addButton;
    private ListView profileListView;
    private AppListAdapter adapter;

    /**
     * One listener serves every row; the view's tag must be an Integer for getApp, or the cast
     * throws. A second tap on the chosen profile matches SELECTED_ITEM and blanks both keys, which
     * leaves the locked-app table as it is.
     */
    View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppItem item = adapter.getApp((Integer) v.getTag());
            if (PrefUtils.getString(getActivity2(), PrefKeys.SELECTED_ITEM, "").equals(item.id)) {
                PrefUtils.putString(getActivity2(), PrefKeys.SELECTED_ITEM, "");
                PrefUtils.putString(getActivity2(), PrefKeys.SELECTED_PROFILE, "");
            } else {
                selectProfile(item);
            }
            // Redraws the rows after the stored choice changed.
            adapter.notifyDataSetChanged();
        }
    };

    View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The typed name is trimmed before addProfile, so a name of only spaces becomes empty
            // and is dropped there.
            new MaterialDialog.Builder(PrefUtils.getThemedContext(getActivity2()))
                    .title(R.string.profile_add)
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .input(getString(R.string.profile_name_hint), "", new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            addProfile(input.toString().trim());
                        }
                    })
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_profile_list);
        headerLayout = (LinearLayout) findViewById(R.id.profile_header_layout);
        titleText = (TextView) findViewById(R.id.profile_title_txt);
        addButton = (TextView) findViewById(R.id.profile_add_txt);
        addButton.setOnClickListener(addClickListener);
        profileListView = (ListView) findViewById(R.id.profile_list);
        // The adapter gets checkClickListener so each row's check reports back to this activity.
        adapter = new AppListAdapter(getActivity2(), checkClickListener);
        profileListView.setAdapter(adapter);
        applyTheme();
        // applyTheme and loadProfiles run only after the views and adapter above are set, since
        // both use those fields.
        loadProfiles();
    }

    private void applyTheme() {
        headerLayout.setBackgroundColor(PrefUtils.getThemeColor(getActivity2(), "bg_theme"));
        titleText.setTextColor(PrefUtils.getThemeColor(getActivity2(), "txt_white"));
        addButton.setTextColor(PrefUtils.getThemeColor(getActivity2(), "txt_white"));
    }

    private void loadProfiles() {
        ArrayList<AppItem> items = new ArrayList<AppItem>();
        DatabaseHelper db = new DatabaseHelper(getActivity2());
        db.open();
        Cursor c = db.query(DbContract.TABLE_LOCK_APP_LIST_PROFILE, null);
        if (c != null) {
            while (c.moveToNext()) {
                AppItem item = new AppItem();
                // The id becomes a String so it can be compared with SELECTED_ITEM, which is
                // stored as text.
                item.id = "" + c.getLong(c.getColumnIndex(DbContract.COLUMN_ID));
                item.name = c.getString(c.getColumnIndex(DbContract.COLUMN_PROFILE_NAME));
                // packages holds the comma-separated apps saved with the profile; selectProfile
                // splits it later.
                item.packages = c.getString(c.getColumnIndex(DbContract.COLUMN_LOCKED_APPS));
                items.add(item);
            }
            c.close();
        }
        db.close();
        adapter.setApps(items);
    }

    /**
     * The profile's apps replace the locked apps.
     */
    private void selectProfile(AppItem item) {
        // The preference keys are written before the table changes, so the choice is stored even
        // if a later database step fails.
        PrefUtils.putString(getActivity2(), PrefKeys.SELECTED_ITEM, item.id);
        PrefUtils.putString(getActivity2(), PrefKeys.SELECTED_PROFILE, item.name);
        DatabaseHelper db = new DatabaseHelper(getActivity2());
        db.open();
        // The delete comes before the inserts so the profile's list takes the place of the current
        // locked apps instead of adding to them.
        db.delete(DbContract.TABLE_LOCK_APP_LIST, null);
        if (item.packages != null) {
            // Example: "a,,b" splits into a, an empty string and b; the empty piece is skipped, so
            // two rows are inserted. An empty packages string yields one empty piece and locks
            // nothing.
            for (String pkg : item.packages.split(",")) {
                if (pkg.length() > 0) {
                    ContentValues values = new ContentValues();
                    values.put(DbContract.COLUMN_PACKAGE_NAME, pkg);
                    db.insert(DbContract.TABLE_LOCK_APP_LIST, values);
                }
            }
        }
        db.close();
        // This only acts while the lock service is running; otherwise the service reads the table
        // when it next starts.
        AppLockService.reloadLockedApps();
        AppLog.log(logTag, "profile " + item.name + " " + item.packages);
    }

    /**
     * A new profile of the apps locked now.
     */
    private void addProfile(String name) {
        if (name.length() == 0) {
            return;
        }
        // readLockedApps returns a HashSet, so the order in the joined string is not fixed: {a, b}
        // may give "a,b" or "b,a".
        String packages = TextUtils.join(",", AppLockService.readLockedApps(getActivity2()));
        DatabaseHelper db = new DatabaseHelper(getActivity2());
        db.open();
        ContentValues values = new ContentValues();
        values.put(DbContract.COLUMN_PROFILE_NAME, name);
        values.put(DbContract.COLUMN_LOCKED_APPS, packages);
        // The same list goes into both profile columns; loadProfiles reads only
        // COLUMN_LOCKED_APPS.
        values.put(DbContract.COLUMN_PROFILE_APPS, packages);
        AppLog.log(logTag, "insert profile " + db.insert(DbContract.TABLE_LOCK_APP_LIST_PROFILE, values));
        db.close();
        // Reloaded so the new row appears with its database id.
        loadProfiles();
    }
}
