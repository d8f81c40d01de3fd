/*
 * Shows the lock view for the package in the pkg extra. The view type comes from the stored
 * LOCK_TYPE and, for patterns, from the selected theme package. The chosen view receives the
 * launching intent and becomes the content view. A receiver registered for closeactivity under the
 * broadcast permission finishes the activity, and onNewIntent passes each later intent to
 * whichever lock view exists.
 */
package com.ixnotix.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.app.paintlockview.PaintLockView;
import com.app.passwordlockview.PasswordLockView;
import com.app.patternlockview.DefaultPatternLockView;
import com.app.patternlockview.ThemePatternLockView;
import com.app.picturelockview.PictureLockView;
import com.app.pinlockview.PinLockView;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.app.views.BaseLockView;

public class LockActivity extends BaseActivity {

	private DefaultPatternLockView patternLock;
	private ThemePatternLockView themedPatternLock;
	private PinLockView pinLock;
	private PasswordLockView passwordLock;
	private PictureLockView pictureLock;
	private PaintLockView paintLock;
	/**
	 * Holds the latest intent: it is set from getIntent in onCreate and replaced in onNewIntent.
	 */
	private Intent intent = null;

	private class CloseActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();

		}

	}

	/**
	 * Replaced by a fresh instance in onCreate just before it is registered; onDestroy unregisters
	 * that instance.
	 */
	CloseActivityReceiver closeReceiver = new CloseActivityReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		String packageName;
		intent = getIntent();

		if (intent.hasExtra("pkg")) {

			// The zoom animation plays only when the lock is for this app itself, as
			// LauncherActivity requests; other packages open without animation.
			if (intent.getStringExtra("pkg")
					.equalsIgnoreCase(getPackageName())) {
				overridePendingTransition(R.anim.zoom_it, 0);

			} else {
				overridePendingTransition(0, 0);
			}

		}

		// Without a pkg extra, no lock view or content view is set, but the close receiver is
		// still registered.
		if (intent.hasExtra("pkg")) {

			// A LOCK_TYPE outside "0" to "4" likewise leaves the activity without a content view.
			packageName = intent.getStringExtra("pkg");

			// lock type: 0 pin, 1 pattern, 2 password, 3 picture, 4 paint
			if (PrefUtils.getString(getActivity2(), PrefKeys.LOCK_TYPE, "1").equals(
					"1")) {

				// An empty theme package selects the default pattern view. A selected theme that
				// is no longer installed also falls back to the default.
				if (PrefUtils.getSelectedThemePackage(getApplicationContext())
						.equals("")) {

					patternLock = new DefaultPatternLockView(null, packageName,
							this, true, null);
					patternLock.setIntent(intent);

					setContentView(patternLock);

				} else {

					if (PrefUtils.isPackageInstalled(getApplicationContext(),
							PrefUtils.getSelectedThemePackage(getApplicationContext()))) {

						themedPatternLock = new ThemePatternLockView(null,
								packageName,
								PrefUtils.getSelectedThemePackage(getApplicationContext()),
								this, true, null);

						themedPatternLock.setIntent(intent);

						setContentView(themedPatternLock);

					}

					else {

						patternLock = new DefaultPatternLockView(null,
								packageName, getApplicationContext(), true,
								null);
						patternLock.setIntent(intent);

						setContentView(patternLock);

					}

				}

			}

			else if (PrefUtils.getString(getActivity2(), PrefKeys.LOCK_TYPE, "1")
					.equals("0")) {

				pinLock = new PinLockView(null, packageName, this, true, null);
				pinLock.setIntent(intent);
				setContentView(pinLock);

			}

			else if (PrefUtils.getString(getActivity2(), PrefKeys.LOCK_TYPE, "1")
					.equals("2")) {

				passwordLock = new PasswordLockView(null, packageName, this,
						true, null);
				passwordLock.setIntent(intent);

				setContentView(passwordLock);

			}

			else if (PrefUtils.getString(getActivity2(), PrefKeys.LOCK_TYPE, "1")
					.equals("3")) {

				pictureLock = new PictureLockView(null, packageName, this,
						true, null);
				pictureLock.setIntent(intent);
				setContentView(pictureLock);

			}

			else if (PrefUtils.getString(getActivity2(), PrefKeys.LOCK_TYPE, "1")
					.equals("4")) {

				paintLock = new PaintLockView(null, packageName, this,
						true, null);
				paintLock.setIntent(intent);
				setContentView(paintLock);

			}
		}

		closeReceiver = new CloseActivityReceiver();
		registerReceiver(closeReceiver, new IntentFilter(
				"closeactivity"), Constants.BROADCAST_PERMISSION, null);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {

			// The try block covers unregisterReceiver, which throws IllegalArgumentException for a
			// receiver that is not registered.
			unregisterReceiver(closeReceiver);

		} catch (Exception ex) {

			ex.printStackTrace();

		}

	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// onCreate sets at most one of these fields, so only that view, if any, gets the new
		// intent.
		this.intent = intent;
		// a lock request for another app while this lock shows: the lock is now for that app
		for (BaseLockView lock : new BaseLockView[] {patternLock, themedPatternLock, pinLock,
				passwordLock, pictureLock, paintLock}) {
			if (lock != null) {
				lock.setIntent(intent);
			}
		}

	}

}
