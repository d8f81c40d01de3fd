/*
 * Starts LockActivity with this app's own package as the pkg extra, so the app's own lock screen
 * is shown, then finishes itself.
 */
package com.ixnotix.applock;

import android.content.Intent;
import android.os.Bundle;

public class LauncherActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);
		startActivity(new Intent(getApplicationContext(), LockActivity.class)
				.putExtra("pkg", getPackageName()));
		finish();
	}

}
