/*
 * Hosts the forgot-password flow as pager pages behind two tab labels. A tab click moves the
 * pager, and the page-change listener restyles the tabs, so the highlighted tab follows the page
 * whether it changed by a click or a swipe. The header title and navigateToLockSetup both branch
 * on the stored LOCK_TYPE string, which defaults to "1". navigateToLockSetup broadcasts
 * closeactivity and then opens the create screen for that lock type.
 */
package com.ixnotix.applock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.adapter.ForgotPasswordPagerAdapter;
import com.app.analytics.AnalyticsTracker;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;

public class ForgotPasswordActivity extends BaseActivity {

	private ForgotPasswordPagerAdapter pagerAdapter;
	private TextView rightTab;
	private TextView leftTab;
	private LinearLayout rootLayout;
	private TextView titleText;
	private ViewPager pager;

	/**
	 * Index 0 highlights the left tab and 1 the right one. The active tab gets txt_white text and
	 * its _on drawable; the other gets setting_txt_color and its plain drawable. Any other index
	 * changes nothing. Both tabs must already have been found.
	 */
	private void updateTabStyles(int tabIndex) {

		if (tabIndex == 0) {

			leftTab.setTextColor(PrefUtils.getThemeColor(getActivity2(),
					"txt_white"));
			rightTab.setTextColor(PrefUtils.getThemeColor(getActivity2(),
					"setting_txt_color"));

			leftTab.setBackground(PrefUtils.getThemeDrawable(getActivity2(),
					"tab_left_on"));
			rightTab.setBackground(PrefUtils.getThemeDrawable(getActivity2(),
					"tab_right"));

		} else if (tabIndex == 1) {

			leftTab.setTextColor(PrefUtils.getThemeColor(getActivity2(),
					"setting_txt_color"));
			rightTab.setTextColor(PrefUtils.getThemeColor(getActivity2(),
					"txt_white"));

			rightTab.setBackground(PrefUtils.getThemeDrawable(getActivity2(),
					"tab_right_on"));
			leftTab.setBackground(PrefUtils.getThemeDrawable(getActivity2(),
					"tab_left"));

		}
	}

	/**
	 * The switch is animated, and onPageSelected then restyles the tabs.
	 */
	View.OnClickListener rightTabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			pager.setCurrentItem(1, true);

		}
	};

	View.OnClickListener leftTabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			pager.setCurrentItem(0, true);

		}
	};

	private void setupViews() {

		AnalyticsTracker.trackScreen(getActivity2(),
				getString(R.string.forgot_password));

		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new ForgotPasswordPagerAdapter(getSupportFragmentManager());

		pager.setAdapter(pagerAdapter);
		// Every page is kept alive off screen, so switching tabs does not rebuild a page.
		pager.setOffscreenPageLimit(pagerAdapter.getCount());

		pager.addOnPageChangeListener(pageChangeListener);
		pager.setCurrentItem(0, true);

		rightTab = (TextView) findViewById(R.id.tab_right);
		if (rightTab != null) {
			rightTab.setOnClickListener(rightTabClickListener);
		}
		leftTab = (TextView) findViewById(R.id.tab_left);
		if (leftTab != null) {
			leftTab.setOnClickListener(leftTabClickListener);
		}
		titleText = (TextView) findViewById(R.id.header_setting_textview);

		// Header text by lock type: "1" pattern, "0" PIN, "2" password, "3" picture, "4" paint.
		// Any other value leaves the layout's own text.
		if (PrefUtils.getString(getActivity2(), PrefKeys.LOCK_TYPE, "1").equals(
				"1")) {

			titleText.setText(getString(R.string.create_pattern));
		} else if (PrefUtils.getString(getActivity2(), PrefKeys.LOCK_TYPE, "1")
				.equals("0")) {

			titleText.setText(getString(R.string.create_pin));
		} else if (PrefUtils.getString(getActivity2(), PrefKeys.LOCK_TYPE, "1")
				.equals("2")) {

			titleText.setText(getString(R.string.create_password));

		}

		else if (PrefUtils.getString(getActivity2(), PrefKeys.LOCK_TYPE, "1")
				.equals("3")) {

			titleText.setText(getString(R.string.create_picture_lock));

		}

		else if (PrefUtils.getString(getActivity2(), PrefKeys.LOCK_TYPE, "1")
				.equals("4")) {

			titleText.setText(getString(R.string.create_paint_lock));

		}
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		// applyTheme reads pager.getCurrentItem, so it must run after the pager is set up and both
		// tabs are found.
		applyTheme();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		setAdEnabled(false);

		setupViews();
	}

	private void applyTheme() {

		if (rootLayout != null) {
			rootLayout.setBackgroundColor(PrefUtils.getThemeColor(
					getActivity2(), "bg_theme"));
		}

		updateTabStyles(pager.getCurrentItem());
	}

	/**
	 * The closeactivity broadcast, sent under BROADCAST_PERMISSION, makes a registered
	 * LockActivity finish. With a LOCK_TYPE outside "0" to "4", only the broadcast happens and
	 * this screen stays open.
	 */
	public void navigateToLockSetup() {

		sendBroadcast(new Intent("closeactivity"), Constants.BROADCAST_PERMISSION);

		if (PrefUtils.getString(getActivity2(), PrefKeys.LOCK_TYPE, "1").equals(
				"1")) {

			Intent pattern_intent = new Intent(getApplicationContext(),
					CreatePatternActivity.class);

			startActivity(pattern_intent);
			finish();

		} else if (PrefUtils.getString(getActivity2(), PrefKeys.LOCK_TYPE, "1")
				.equals("0")) {

			Intent pin_intent = new Intent(getApplicationContext(),
					CreatePinActivity.class);

			startActivity(pin_intent);
			finish();

		} else if (PrefUtils.getString(getActivity2(), PrefKeys.LOCK_TYPE, "1")
				.equals("2")) {

			Intent password_intent = new Intent(getApplicationContext(),
					CreatePasswordActivity.class);

			startActivity(password_intent);
			finish();

		}

		else if (PrefUtils.getString(getActivity2(), PrefKeys.LOCK_TYPE, "1")
				.equals("3")) {

			Intent picture_intent = new Intent(getApplicationContext(),
					CreatePictureLockActivity.class);

			startActivity(picture_intent);
			finish();

		}

		else if (PrefUtils.getString(getActivity2(), PrefKeys.LOCK_TYPE, "1")
				.equals("4")) {

			Intent paint_intent = new Intent(getApplicationContext(),
					CreatePaintLockActivity.class);

			startActivity(paint_intent);
			finish();

		}

	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int pageNumber) {

			// Keeps the tab styles in step with swipes as well as with tab taps.
			updateTabStyles(pageNumber);

		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};
}
