/*
 * Lets the user draw a gesture twice to set it as the lock, then writes it to the app's private
 * "invisiblock_gesture" file. onCreate inflates the layout and setupViews applies the background.
 * After that, all logic runs from onGestureEnded, which uses whether gestureLibrary is null as its
 * only stage flag: null means the next stroke is the first drawing, non-null means it is the
 * confirmation. A confirmed match rebuilds the file and saves the kept gesture. After 500 ms,
 * navigateNext then either broadcasts the change and closes, or moves on to the dashboard or the
 * security-email setup.
 */
package com.ixnotix.applock;

import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.analytics.AnalyticsTracker;
import com.app.preferences.AppLog;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CreatePaintLockActivity extends BaseActivity implements GestureOverlayView.OnGestureListener {

	private GestureOverlayView gestureView;
	private TextView statusText;
	private Gesture gesture;
	private GestureLibrary gestureLibrary;
	private File gestureFile;
	private FrameLayout backgroundLayout;
	private ImageView backgroundImage;
	private String themePackageName = "";

	/**
	 * Opens the same file this activity writes, and returns null when load() fails, for example
	 * when the file is missing or unreadable, so callers must check for null before recognizing
	 * against it.
	 */
	public static GestureLibrary loadGestureLibrary(Context context) {
		GestureLibrary gestureLib = GestureLibraries.fromFile(new File(context.getFilesDir(), "invisiblock_gesture"));
		if (gestureLib.load()) {
			AppLog.log("loadGestureLibrary", "true");
		} else {
			AppLog.log("loadGestureLibrary", "false");
			gestureLib = null;
		}
		return gestureLib;
	}

	private void showStatus(String statusText) {
		this.statusText.setText(statusText);
	}

	/**
	 * A custom background takes priority. Only without one is the selected theme's "pattern_bg"
	 * drawable used, and only when that theme is not the default and its package is installed;
	 * with neither, the layout keeps its own background.
	 */
	private void setupViews() {
		AnalyticsTracker.trackScreen(getActivity2(), getString(R.string.al_CreateDrawlock_screen_text));
		//Background Image
		backgroundImage = (ImageView) findViewById(R.id.backgroundImage);

		gestureView = (GestureOverlayView) findViewById(R.id.gestureOverlayView);
		gestureView.addOnGestureListener(this);
		statusText = (TextView) findViewById(R.id.gestureStatusText);
		backgroundLayout=(FrameLayout) findViewById(R.id.backgroundLayout);

		showStatus(getString(R.string.pl_draw_lock));


		//Theme is not default but user selected theme
		if (!PrefUtils.isDefaultTheme(getActivity2()) && PrefUtils.isPackageInstalled(getActivity2(), PrefUtils.getSelectedThemePackage(getActivity2())))
		{
			themePackageName = PrefUtils.getSelectedThemePackage(getActivity2());
		}

		BitmapDrawable customBackground = PrefUtils.getCustomBackground(getActivity2());
		if (customBackground == null) {
			//No custom background
			if(themePackageName.length() > 0)
			{
				//Custom Theme
				themePackageName = PrefUtils.getSelectedThemePackage(getActivity2());
				AppLog.log("SelectedThemePackageName","SelectedThemePackageName "+themePackageName);
				if (backgroundLayout != null) {

					BitmapDrawable bitmapDrawableBg = (BitmapDrawable) PrefUtils.getThemeDrawable(getActivity2(), themePackageName, "pattern_bg");
					if(bitmapDrawableBg != null){
						backgroundImage.setImageBitmap(PrefUtils.prepareBackgroundBitmap(bitmapDrawableBg.getBitmap()));}
				} else {
					AppLog.log("imgview","imgview null");
				}
			}
			else
			{
				AppLog.log("Default Theme","Default Theme");
			}
		} else {
			//BackgroundImage
			Bitmap bitmap = customBackground.getBitmap();
			if (bitmap !=null) {
				backgroundImage.setImageBitmap(PrefUtils.prepareBackgroundBitmap(bitmap));}
		}
			
	}
	
	/**
	 * Waits 500 ms so the success status stays visible. An "apply" extra only broadcasts
	 * "updatePaintApplied" under the app permission and closes; otherwise a non-empty stored
	 * security email leads to the dashboard and an empty one to the security-email setup, both
	 * without a transition animation.
	 */
	private void navigateNext()
	{
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				
				//Check coming from apply screen from menu
				if(getIntent().hasExtra("apply"))
				{
					//Send broadcast to apply new paint lock
					sendBroadcast(new Intent("updatePaintApplied"), Constants.BROADCAST_PERMISSION);
					finish();
				}
				else
				{
					if(PrefUtils.getString(getApplicationContext(), PrefKeys.SECURITY_EMAIL, "").length() > 0)
					{
						Intent intent = new Intent(getActivity2(), DashboardActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);
					}
					else
					{
						Intent intent = new Intent(getActivity2(), CreateSecurityEmailActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);
					}
				}
			}
		}, 500);
	}

	/**
	 * Uses a fresh library that is never loaded, so save() writes only this one entry;
	 * recreateGestureFile must run first so that gestureFile is set.
	 */
	private void saveGesture() {
		GestureLibrary gestureLib = GestureLibraries.fromFile(gestureFile);
		gestureLib.addGesture("admin_gesture", gesture);

		gestureLib.save();
	}

	/**
	 * Deletes any earlier lock file and creates an empty one. A failed create is only printed, so
	 * saveGesture still runs on the same path.
	 */
	private void recreateGestureFile() {

		gestureFile = new File(getFilesDir(), "invisiblock_gesture");
		if (gestureFile.exists()) {
			gestureFile.delete();

			try {
				gestureFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				gestureFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_draw_pass_lock_view);
		setupViews();
	}

	@Override
	public void onGesture(GestureOverlayView overlay, MotionEvent event) {

	}

	@Override
	public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {

	}

	@Override
	public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
		if (gestureLibrary != null) {
			ArrayList<Prediction> predictions = gestureLibrary.recognize(gestureView.getGesture());
			// Only the top prediction counts, and it must score above 1.9: a score of 2.5 saves
			// the lock, while 1.5 goes to the invalid branch.
			if (predictions.size() > 0 && predictions.get(0).score > 1.9) {
				if ("admin_gesture".equals(predictions.get(0).name)) {
					recreateGestureFile();
					saveGesture();
					showStatus(getString(R.string.pl_valid_draw_lock));

					//Go to next screen
					navigateNext();
				}
			} else {
				showStatus(getString(R.string.pl_invalid_draw_lock));
				// Dropping the library makes the next stroke a new first drawing, so a mismatch
				// restarts the whole flow instead of allowing another confirmation try.
				gestureLibrary = null;
			}
		} else {
			showStatus(getString(R.string.pl_confirm_draw_lock));

			gesture = overlay.getGesture();
			// Clears the stroke without animation so the confirmation starts on an empty overlay.
			overlay.clear(false);
			// Kept in memory until it is drawn again; only then is the lock file written.
			gestureLibrary = GestureLibraries.fromFile(new File(getFilesDir(), "invisiblock_gesture"));
			gestureLibrary.addGesture("admin_gesture", gesture);
		}
	}

	@Override
	public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {

	}

}
