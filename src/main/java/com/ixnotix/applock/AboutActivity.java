/*
 * Shows the app name and a version line built from the about_version format string. The background
 * and both texts are then colored from the theme's bg_theme and txt_white colors.
 */
package com.ixnotix.applock;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.preferences.PrefUtils;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        LinearLayout aboutLayout = (LinearLayout) findViewById(R.id.about_layout);
        TextView nameText = (TextView) findViewById(R.id.about_name_txt);
        TextView versionText = (TextView) findViewById(R.id.about_version_txt);
        nameText.setText(getString(R.string.app_name));
        // about_version is a format string that takes the version returned by
        // PrefUtils.getAppVersion.
        versionText.setText(String.format(getString(R.string.about_version), PrefUtils.getAppVersion(getActivity2())));
        aboutLayout.setBackgroundColor(PrefUtils.getThemeColor(getActivity2(), "bg_theme"));
        nameText.setTextColor(PrefUtils.getThemeColor(getActivity2(), "txt_white"));
        versionText.setTextColor(PrefUtils.getThemeColor(getActivity2(), "txt_white"));
    }
}
