package com.app.adapter;

import android.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.app.fragment.GeneralFragment;
import com.app.fragment.PrivacyFragment;

import java.util.ArrayList;

/**
 * Pages of the dashboard: 0 the apps to lock (PrivacyFragment), 1 the settings (GeneralFragment).
 * The titles come from the list given by the dashboard, in page order.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<String> titles = new ArrayList<String>();

	public MainPagerAdapter(FragmentManager fm, ArrayList<String> titles) {
		super(fm);
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return new PrivacyFragment();
		}
		return new GeneralFragment();
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
