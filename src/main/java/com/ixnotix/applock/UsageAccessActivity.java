/*
 * Shows a full-screen, untitled, transparent-backed screen that asks the user to enable usage
 * access for the app. onCreate sets up the window and then calls initViews, which fills the title
 * and body with the app name, styles the body text, attaches the settings tap handler and applies
 * the themed background. rootLayout is the only shared state; it is looked up in initViews before
 * applyBackgroundTheme reads it. Tapping the settings text opens the system usage-access settings
 * and closes this screen.
 */
package com.ixnotix.applock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.preferences.PrefUtils;
import com.app.views.JustifiedTextView;

/*
 * Shows a dialog asking the user to grant usage access;
 */
public class UsageAccessActivity extends Activity {
     
	private LinearLayout rootLayout;

	private String logTag = getClass().getSimpleName();

	private void applyBackgroundTheme() {
		try {
			// The null check leaves the background unchanged if the layout has no root_layout
			// view; any exception from reading the theme color is printed and ignored.
			if (rootLayout != null) {
				rootLayout.setBackgroundColor( PrefUtils
						.getThemeColor(getActivity(), "bg_theme"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		
		TextView descriptionTitleTxt = (TextView) findViewById(R.id.description_title_txt);
		// The app name string is the format argument for both the title and the detail text.
		descriptionTitleTxt.setText(String.format(
				getString(R.string.text_enable_permission_usage_title), getString(R.string.google_app_name)));

		JustifiedTextView descriptionTxt = (JustifiedTextView) findViewById(R.id.description_txt);
		descriptionTxt.setText(String.format(
				getString(R.string.text_enable_permission_usage_detail), getString(R.string.google_app_name)));
		
		// Scaled pixels, so 14 follows the user's font size setting.
		descriptionTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		descriptionTxt.setTextColor(getResources().getColor(R.color.white));
		descriptionTxt.setAlignment(Paint.Align.LEFT);
		descriptionTxt.setLineSpacing(2);
		
		TextView settingsTxt = (TextView) findViewById(R.id.settings_txt);
		settingsTxt.setOnClickListener(settingsClickListener);
		
		// Must come after rootLayout is assigned above, or the theme color is never applied.
		applyBackgroundTheme();
	}

	View.OnClickListener settingsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// If startActivity throws, for example when no activity handles the intent, finish is
			// skipped and this screen stays open.
			try {
				// open usage access settings; 
				Intent myIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
				startActivity(myIntent);
				
				// finish current activity; 
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView; requesting a window feature after content is set makes
		// the platform throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_usage_access_info);

		// A transparent window with a match-parent size leaves only the layout's own background
		// visible across the whole screen.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

		// Runs after setContentView because findViewById needs the inflated layout.
		initViews();
	}
}
