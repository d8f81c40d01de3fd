package com.app.adapter;

import android.app.FragmentManager;
import android.support.v4.app.Fragment;

import com.app.fragment.GeneralFragment;
import com.app.fragment.PrivacyFragment;

import java.util.ArrayList;

/**
 * Pages of the dashboard: 0 the apps to lock (PrivacyFragment), 1 the settings (GeneralFragment).
 * The titles come from the list given by the dashboard, in page order, as in TabPagerAdapter.
 */
public class MainPagerAdapter extends TabPagerAdapter {

	public MainPagerAdapter(FragmentManager fm, ArrayList<String> titles) {
		super(fm, titles);
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return new PrivacyFragment();
		}
		// Every position but 0 gets the settings page, and the count is the number of titles, so
		// extra titles repeat GeneralFragment.
		return new GeneralFragment();
	}
}
