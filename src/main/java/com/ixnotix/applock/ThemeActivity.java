/*
 * Builds the themes screen and keeps it in step with the packages on the device. onCreate wires
 * the grid to a ThemeAdapter, fills it once through loadInstalledThemes, adds the download
 * fragment and registers PackageChangeReceiver. Each later install, removal or replacement re-runs
 * loadInstalledThemes and pings the fragment. A tap saves the tapped item's id, broadcasts the
 * change and redraws the grid. Every item carries the theme type derived from the saved lock type,
 * so the list always matches the lock currently in use. The receiver is unregistered in onDestroy.
 */
package com.ixnotix.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.app.adapter.ThemeAdapter;
import com.app.analytics.AnalyticsTracker;
import com.app.fragment.DownloadThemeFragment;
import com.app.model.Theme;
import com.app.model.Theme.ThemeItem;
import com.app.preferences.AppLog;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;

import java.util.ArrayList;

/**
 * Themes: the installed ones (this app's default look and every installed theme package) to
 * choose from, and below them DownloadThemeFragment with the content server's themes that are not
 * installed yet. Choosing an installed theme selects it (PrefKeys.SELECTED_THEME) and sends
 * Update_Change_Theme, on which the dashboard recolours. When packages are installed or removed
 * the installed list is read again and Refresh_Theme makes the fragment reload the server's list.
 */
public class ThemeActivity extends BaseActivity {

    private GridView installedGrid;
    private ThemeAdapter installedAdapter;
    /**
     * Replaced with a new list on every load rather than cleared, and the same list is handed to
     * the adapter, so a grid position indexes straight into it.
     */
    private ArrayList<ThemeItem> installedThemes = new ArrayList<ThemeItem>();
    private PackageChangeReceiver packageReceiver;

    AdapterView.OnItemClickListener installedClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is always the default entry, whose id is never assigned in
            // loadInstalledThemes; every later position holds a theme package name.
            ThemeItem theme = installedThemes.get(position);
            PrefUtils.putString(getActivity2(), PrefKeys.SELECTED_THEME, theme.id);
            AppLog.log("ThemeActivity", "selected theme " + theme.id);
            sendBroadcast(new Intent("Update_Change_Theme"), Constants.BROADCAST_PERMISSION);
            // Redraws the rows after the new selection has been saved and broadcast.
            installedAdapter.notifyDataSetChanged();
        }
    };

    /**
     * The server's theme type for the current lock type, as DownloadThemeFragment filters by.
     */
    private String getThemeType() {
        // With no lock type saved the default "1" falls through every branch to "pattern", as does
        // any value other than 0, 2, 3 or 4. For example, "2" gives "password" and "7" gives
        // "pattern".
        String lockType = PrefUtils.getString(getActivity2(), PrefKeys.LOCK_TYPE, "1");
        if (lockType.equals("0"))
            return "pin";
        else if (lockType.equals("2"))
            return "password";
        else if (lockType.equals("3"))
            return "picture";
        else if (lockType.equals("4"))
            return "paint";
        return "pattern";
    }

    private void loadInstalledThemes() {
        // A fresh list, not a clear(), so the adapter's old list is left untouched until setItems
        // swaps it in.
        installedThemes = new ArrayList<ThemeItem>();
        Theme theme = new Theme();
        String type = getThemeType();

        // ThemeItem is an inner class of Theme, so each item needs an enclosing Theme instance;
        // one instance is shared by all items of a load.
        ThemeItem defaultTheme = theme.new ThemeItem();
        defaultTheme.name = getString(R.string.theme_default);
        defaultTheme.type = type;
        installedThemes.add(defaultTheme);

        // Flag 0 lists every installed application with no extra metadata; only those
        // isThemePackage accepts are added, after the default, in the package manager's order.
        for (ApplicationInfo app : getPackageManager().getInstalledApplications(0)) {
            if (PrefUtils.isThemePackage(getActivity2(), app.packageName)) {
                ThemeItem item = theme.new ThemeItem();
                item.id = app.packageName;
                // Concatenating with "" turns the CharSequence label into a String.
                item.name = "" + getPackageManager().getApplicationLabel(app);
                item.type = type;
                installedThemes.add(item);
            }
        }
        installedAdapter.setItems(installedThemes);
    }

    private class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadInstalledThemes();
            // Sent under the broadcast permission, so only receivers holding it, such as the
            // download fragment, hear the reload request.
            sendBroadcast(new Intent("Refresh_Theme"), Constants.BROADCAST_PERMISSION);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        AnalyticsTracker.trackScreen(getActivity2(), getString(R.string.label_themes));

        installedGrid = (GridView) findViewById(R.id.installedGrid);
        installedAdapter = new ThemeAdapter(getActivity2());
        installedGrid.setAdapter(installedAdapter);
        installedGrid.setOnItemClickListener(installedClickListener);
        loadInstalledThemes();

        // Null only on a fresh start; after a recreation the fragment manager restores the
        // fragment itself, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.themeFragmentContainer, new DownloadThemeFragment())
                    .commit();
        }

        packageReceiver = new PackageChangeReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package URI as their data, so without this scheme the filter
        // would match none of them.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered; the exception is caught and
        // printed so onDestroy always completes.
        try {
            unregisterReceiver(packageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
