package com.ixnotix.applock;

import android.content.Intent;
import android.os.Bundle;

import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;

/**
 * The launcher: on the first run (no lock created yet: no saved pattern) the setup starts with
 * CreatePatternActivity, which goes on to the recovery e-mail and question and then the
 * dashboard; afterwards LauncherActivity opens the lock screen for this app itself.
 */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An empty saved pattern marks the first run. Finishing right away keeps the splash out of
		// the back stack, and the zero transition hides the switch.
		if (PrefUtils.getString(getActivity2(), PrefKeys.PATTERN, "").length() == 0) {
			startActivity(new Intent(getActivity2(), CreatePatternActivity.class));
		} else {
			startActivity(new Intent(getActivity2(), LauncherActivity.class));
		}
		finish();
		overridePendingTransition(0, 0);
	}

}
