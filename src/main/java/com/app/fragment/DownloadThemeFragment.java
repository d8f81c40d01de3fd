/*
 * Lists theme packages from the server that match the current lock type and are not installed, and
 * opens the store page of a tapped one. initViews takes a snapshot of installed applications and
 * the stored LOCK_TYPE, registers a receiver for "Refresh_Theme" and calls loadData, which fetches
 * the theme list only while themes is empty. ThemeResponseHandler collects installed packages that
 * PrefUtils.isThemePackage accepts, keeps the raw "data" array in themesArray and calls
 * filterThemes; onFinish then hands the filtered list to the adapter. The receiver clears themes
 * and reloads, so the list is rebuilt after each broadcast.
 */
package com.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.app.R;
import com.app.adapter.ThemeAdapter;
import com.app.model.Theme;
import com.app.model.Theme.ThemeItem;
import com.app.preferences.AppLog;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.app.preferences.Urls;
import com.app.views.LoadingIndicator;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadThemeFragment extends Fragment {

    private GridView gridView;
    private TextView emptyText;
    private ThemeAdapter adapter;
    private LoadingIndicator progressHelper;
    private AsyncHttpClient adThemeClient;
    private String tag = DownloadThemeFragment.class.getSimpleName();
    /**
     * Shared with the adapter and the click listener; grid positions index straight into it.
     */
    private ArrayList<ThemeItem> themes = new ArrayList<>();
    private ThemeRefreshReceiver receiver;
    /**
     * Taken once per view in initViews, so a refresh reuses this snapshot; filterThemes also
     * checks each theme with isPackageInstalled.
     */
    private List<ApplicationInfo> installedApps = new ArrayList<ApplicationInfo>();
    /**
     * Raw array from the last successful response; filterThemes reads it, so it may run only after
     * onSuccess has set it.
     */
    private JSONArray themesArray;
    private ArrayList<String> installedPackages;
    /**
     * Stored LOCK_TYPE, defaulting to "1"; filterThemes maps it to a server theme type.
     */
    private String filterType;

    private void initViews(View v) {
        installedApps = getActivity().getPackageManager().getInstalledApplications(0);

        filterType = PrefUtils.getString(getActivity(), PrefKeys.LOCK_TYPE, "1");

        themes = new ArrayList<ThemeItem>();

        emptyText = (TextView) v.findViewById(R.id.emptyText);
        emptyText.setVisibility(View.GONE);

        gridView = (GridView) v.findViewById(R.id.gridView);

        adapter = new ThemeAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(onItemClickListener);
        adapter.setItems(themes);

        progressHelper = new LoadingIndicator(getActivity(), true);

        receiver = new ThemeRefreshReceiver();

        // Registered on the activity with each view, so it must be unregistered in onDestroyView
        // or the receiver outlives the view.
        getActivity().registerReceiver(receiver, new IntentFilter("Refresh_Theme"), Constants.BROADCAST_PERMISSION, null);

        loadData();
    }

    private class ThemeRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Clearing first is required, because loadData does nothing while themes holds items.
            themes.clear();
            loadData();
        }
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            try {
                // The theme id is used as the package name of the store link; an exception, such
                // as no app handling the market scheme, is logged and ignored.
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + themes.get(position).id)));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void loadData() {

        AppLog.log("LoadInitialData", "LoadInitialData");

        // Guards against refetching a list that is already shown; only the refresh receiver
        // empties it.
        if (themes.size() == 0) {
            if (PrefUtils.isNetworkAvailable(getActivity())) {

                if (adThemeClient != null) {
                    adThemeClient.cancelRequests(getActivity(), true);
                }

                adThemeClient = new AsyncHttpClient();
                adThemeClient.get(getActivity(), Urls.getThemesUrl(),
                        new ThemeResponseHandler());

            } else {
                emptyText.setText(getString(R.string.error_network_theme));
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds themes from themesArray, keeping an entry only when its type matches the lock type
     * and its package is neither among installedPackages nor reported installed. Lock types "0" to
     * "4" map to pin, pattern, password, picture and paint; any other value leaves typeStr empty,
     * so only entries with an empty type pass. For example, "1" keeps only "pattern" entries. A
     * JSONException ends the loop and keeps the entries added so far.
     */
    public void filterThemes(String filterBy, boolean runOnFinish) {

        themes.clear();
        adapter.setItems(themes);

        // Maps the stored lock type to the theme type used by the server
        String typeStr = "";


        if (filterBy.equals("0"))
            typeStr = "pin";

        else if (filterBy.equals("1"))
            typeStr = "pattern";

        else if (filterBy.equals("2"))
            typeStr = "password";

        else if (filterBy.equals("3"))
            typeStr = "picture";

        else if (filterBy.equals("4"))
            typeStr = "paint";

        try {

            for (int i = 0; i < themesArray.length(); i++) {

                Theme w = new Theme();

                ThemeItem temp = w.new ThemeItem();

                temp.image = themesArray.getJSONObject(i).getString("image");
                temp.name = themesArray.getJSONObject(i).getString("name");
                temp.id = themesArray.getJSONObject(i).getString("id");
                temp.type = themesArray.getJSONObject(i).getString("type");

                if (!this.installedPackages.contains(temp.id) && temp.type.equals(typeStr))
                    if (!PrefUtils.isPackageInstalled(getActivity(), temp.id))
                        themes.add(temp);
                    else
                        AppLog.log(tag, "1");
                else

                    AppLog.log(tag, "1");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // onSuccess passes false because onFinish pushes themes into the adapter after it.
        if (runOnFinish)
            adapter.setItems(themes);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_download_background, null);

        initViews(v);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            // Paired with the registration in initViews; each new view registers a fresh receiver.
            getActivity().unregisterReceiver(receiver);
            try {
                destroyed = true;
                if (adThemeClient != null) {
                    adThemeClient.cancelRequests(getActivity(), true);
                    adThemeClient = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean destroyed = false;

    public class ThemeResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();

            AppLog.log("onStart", "onStart");
            progressHelper.run();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

            try {


                AppLog.log(tag, "1");

                String response = new String(arg2, "UTF-8");

                AppLog.log(tag, "2");


                if (response.length() > 0) {

                    AppLog.log(tag, "3 " + response);
                    try {

                        if (getActivity() == null)
                            return;

                        // Rebuilt on each response from the installedApps snapshot, before
                        // filterThemes reads it.
                        installedPackages = new ArrayList<String>();

                        for (ApplicationInfo currentApp : installedApps)
                            if (PrefUtils.isThemePackage(getActivity(), currentApp.packageName)) {
                                installedPackages.add(currentApp.packageName);
                            }

                        JSONObject jResponse = new JSONObject(response);

                        themesArray = jResponse.getJSONArray("data");

                        filterThemes(filterType, false);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    AppLog.log(tag, "4");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            AppLog.log(tag, "arg3 " + arg3.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after success or failure; after a failure themes is still empty, so the
            // no-themes text appears.
            adapter.setItems(themes);

            AppLog.log("onFinish", "onFinish");
            progressHelper.dismiss();

            if (themes.size() == 0) {
                emptyText.setText(getString(R.string.no_themes_available));
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
        }

    }

}
