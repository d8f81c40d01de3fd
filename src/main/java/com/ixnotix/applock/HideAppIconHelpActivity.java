/*
 * Lets the user hide or show the app's launcher entry by disabling or enabling the SplashActivity
 * component. Help, dial and themed text views surround the toggle. Both toggle buttons carry the
 * same label and choose their action from it: the hide_icon text means hide, and anything else
 * means show. setAppIconHidden saves the choice, broadcasts updateHideApp, changes the component
 * state and shows a loading indicator. resetRunnable then dismisses the indicator and relabels the
 * buttons six seconds later, and onDestroy cancels any reset still pending.
 */
package com.ixnotix.applock;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.analytics.AnalyticsTracker;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.app.views.LoadingIndicator;

public class HideAppIconHelpActivity extends BaseActivity {

	private FrameLayout container;

	private TextView callButton;
	private TextView toggleButtonAlt;
	private TextView helpLink;
	private TextView toggleButton;

	private TextView descriptionText;
	private TextView stepOneText;
	private TextView stepTwoText;
	private TextView stepThreeText;

	private LoadingIndicator progressHelper;

	/**
	 * Created during construction on the main thread, so resetRunnable runs on that thread.
	 */
	private Handler resetHandler = new Handler();

	/**
	 * Runs 6000 ms after a toggle. The labels change only at this point, so during the wait both
	 * buttons still offer the old action.
	 */
	private Runnable resetRunnable = new Runnable() {

		@Override
		public void run() {
			progressHelper.dismiss();
			updateToggleLabels();

		}
	};

	/**
	 * The branches differ in order: hiding stores ON, disables the component and then broadcasts,
	 * while showing stores OFF, broadcasts and then enables the component. In both, the preference
	 * is written before the broadcast, so a receiver that reads HIDE_APP_ICON sees the new value.
	 */
	private void setAppIconHidden(boolean hideIcon) {

		if (hideIcon) {
			AnalyticsTracker.trackEvent(getActivity2(),
					getString(R.string.screen_hide_icon),
					getString(R.string.hide_app_icon), "ON");

			PrefUtils
					.putString(getActivity2(), PrefKeys.HIDE_APP_ICON,
							Constants.ON);
			hideLauncherIcon();
			sendBroadcast(new Intent("updateHideApp"), Constants.BROADCAST_PERMISSION);
			progressHelper.run();
			// Earlier posts are not removed, so each rapid tap schedules its own dismiss and
			// relabel.
			resetHandler.postDelayed(resetRunnable, 6000);
		} else {
			AnalyticsTracker.trackEvent(getActivity2(),
					getString(R.string.screen_hide_icon),
					getString(R.string.hide_app_icon), "OFF");

			PrefUtils
					.putString(getActivity2(), PrefKeys.HIDE_APP_ICON,
							Constants.OFF);

			sendBroadcast(new Intent("updateHideApp"), Constants.BROADCAST_PERMISSION);

			showLauncherIcon();
			progressHelper.run();
			resetHandler.postDelayed(resetRunnable, 6000);

		}

	}

	private void applyTheme() {

		if (container != null) {
			container
					.setBackgroundColor(PrefUtils.getThemeColor(getActivity2(),
							"bg_theme"));
		}

		if (helpLink != null) {
			helpLink.setBackgroundColor(PrefUtils.getThemeColor(
					getActivity2(), "bg_theme"));
		}

		if (toggleButton != null) {

			toggleButton.setBackgroundColor(PrefUtils.getThemeColor(
					getActivity2(), "bg_theme"));

		}
		if (toggleButtonAlt != null) {
			toggleButtonAlt.setBackgroundColor(PrefUtils.getThemeColor(
					getActivity2(), "bg_theme"));
		}

		if (callButton != null) {
			callButton.setBackgroundColor(PrefUtils.getThemeColor(
					getActivity2(), "bg_theme"));
		}

		if (descriptionText != null) {
			descriptionText.setTextColor(PrefUtils.getThemeColor(
					getActivity2(), "setting_txt_color"));
		}

		if (stepOneText != null) {
			stepOneText.setTextColor(PrefUtils.getThemeColor(getActivity2(),
					"setting_txt_color"));
		}

		if (stepTwoText != null) {
			stepTwoText.setTextColor(PrefUtils.getThemeColor(getActivity2(),
					"setting_txt_color"));
		}

		if (stepThreeText != null) {
			stepThreeText.setTextColor(PrefUtils.getThemeColor(getActivity2(),
					"setting_txt_color"));
		}

	}

	/**
	 * Labels follow the stored HIDE_APP_ICON value, defaulting to OFF, not the component's actual
	 * state: ON offers show_icon, and anything else offers hide_icon.
	 */
	private void updateToggleLabels() {
		if (PrefUtils.getString(getActivity2(), PrefKeys.HIDE_APP_ICON,
				Constants.OFF).equals(Constants.ON)) {

			toggleButton.setText(getString(R.string.show_icon));
			toggleButtonAlt.setText(getString(R.string.show_icon));

		} else {

			toggleButton.setText(getString(R.string.hide_icon));
			toggleButtonAlt.setText(getString(R.string.hide_icon));

		}
	}

	/**
	 * DONT_KILL_APP keeps the process running while the component state changes.
	 */
	public void hideLauncherIcon() {
		ComponentName componentName = new ComponentName(getActivity2(),
				SplashActivity.class);
		getActivity2()
				.getPackageManager()
				.setComponentEnabledSetting(componentName,
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);
	}

	public void showLauncherIcon() {

		ComponentName componentName = new ComponentName(getActivity2(),
				SplashActivity.class);
		getActivity2()
				.getPackageManager()
				.setComponentEnabledSetting(componentName,
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hide_app_icon_help);

		refreshBannerAd();

		progressHelper = new LoadingIndicator(getActivity2(), true);

		// hideIconFlag is reset to -1 each time this screen is created; nothing in this activity
		// reads it back.
		PrefUtils.putInt(getApplicationContext(), PrefKeys.hideIconFlag, -1);

		toggleButton = (TextView) findViewById(R.id.hide_or_show_app_btn);
		toggleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The label decides the action, so updateToggleLabels must run before the first
				// tap. Until resetRunnable relabels the buttons, a second tap repeats the same
				// action.
				if (toggleButton.getText().toString().trim()
						.equals(getString(R.string.hide_icon))) {

					setAppIconHidden(true);

				} else {

					setAppIconHidden(false);

				}

			}

		});

		toggleButtonAlt = (TextView) findViewById(R.id.hide_or_show_app_btn_alt);

		toggleButtonAlt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (toggleButtonAlt.getText().toString().trim()
						.equals(getString(R.string.hide_icon))) {

					setAppIconHidden(true);

				} else {

					setAppIconHidden(false);

				}

			}

		});

		updateToggleLabels();

		helpLink = (TextView) findViewById(R.id.send_log_link);
		helpLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// If no app can open the help URL, startActivity throws, and the exception is
				// caught and printed.
				try {

					Intent helpIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(getString(R.string.url_help_hide_icon)));
					startActivity(helpIntent);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		callButton = (TextView) findViewById(R.id.call_hide_icon_btn);
		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_DIAL);
				// A bare tel: URI opens the dialer with no number filled in.
				intent.setData(Uri.parse("tel:"));
				startActivity(intent);
			}
		});

		descriptionText = (TextView) findViewById(R.id.hide_or_show_app_description);
		stepOneText = (TextView) findViewById(R.id.hide_or_show_step1_text);
		stepTwoText = (TextView) findViewById(R.id.hide_or_show_step2_link);
		stepThreeText = (TextView) findViewById(R.id.hide_or_show_step3_text);
		container = (FrameLayout) findViewById(R.id.container);

		applyTheme();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending reset keeps it from touching views after the activity is gone.
		resetHandler.removeCallbacks(resetRunnable);
		progressHelper.dismiss();
	}
}
