/*
 * Lets the user draw an unlock pattern twice and saves it once both drawings match. The Stage enum
 * drives the flow: setStage updates the status text and the view's input and display mode, and
 * onPatternDetected picks the next stage from the current one and the drawn cells. Wrong or
 * too-short drawings schedule a delayed clear or restart on the pattern view, which onPatternStart
 * cancels when the user begins drawing again. A correct confirmation posts saveAndFinishRunnable,
 * which stores the first pattern under PrefKeys.PATTERN and routes the user on.
 */
package com.ixnotix.applock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.analytics.AnalyticsTracker;
import com.app.patternview.ThemePatternView;
import com.app.preferences.AppLog;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows the user to choose a pattern. It saves the pattern if the user
 * completes the flow.
 * <p>
 * The pattern is saved to {@link PrefKeys#PATTERN} as the string form of the
 * list of pattern cells.
 */
public class CreatePatternActivity extends Activity implements ThemePatternView.PatternListener {

	/**
	 * The view the pattern is drawn on.
	 */
	private ThemePatternView patternView;
	private TextView statusText;
	private ImageView backgroundImage;
	private FrameLayout backgroundLayout;
	private String themePackageName = "";
	private ImageView moreImage;

	/**
	 * No transition in this class sets DrawValid. onPatternDetected throws for it and for
	 * ConfirmCorrect, where input is disabled.
	 */
	private enum Stage {
		// Intro Draw
	    Draw,
		DrawTooShort,
		// Intro Draw Finished
	    DrawValid,
		// Confirm Draw Start
	    Confirm,
		ConfirmWrong,
		// Confirm Draw Finished
	    ConfirmCorrect
	}

	private void showStatus(int stringId) {
		statusText.setText(getResources().getString(stringId));
	}

	private Stage stage;

	/**
	 * Read once from getMinPatternSize in setupViews, so a subclass override sets the limit; with
	 * 4, a three-cell drawing is too short.
	 */
	private int minPatternSize;
	private Vibrator vibrator;
	/** The first drawn pattern, compared against in the confirm stage. */
	private List<ThemePatternView.PatternCell> firstPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein, 0);
		setContentView(R.layout.create_pattern_lock_view);
		setupViews();
	}

	/**
	 * Error stages keep the drawn cells shown in Wrong mode until the delayed clear or restart
	 * removes them.
	 */
	private void setStage(Stage stage) {
		this.stage = stage;
		// same for whether it's we're starting or user did something
		// wrong
		switch (stage) {
		case Draw:
			showStatus(R.string.pl_draw_pattern);
			patternView.setInputEnabled(true);
			patternView.clearPattern();
			break;
		case DrawTooShort:
			showStatus(R.string.pl_pattern_too_short);
			patternView.setInputEnabled(true);
			patternView.setDisplayMode(ThemePatternView.DisplayMode.Wrong);
			scheduleClear();
			break;
		case DrawValid:
			patternView.setInputEnabled(false);
			break;
		case Confirm:
			showStatus(R.string.pl_confirm_pattern);
			patternView.setInputEnabled(true);
			patternView.clearPattern();
			break;
		case ConfirmWrong:
			showStatus(R.string.pl_wrong_pattern);
			patternView.setInputEnabled(true);
			patternView.setDisplayMode(ThemePatternView.DisplayMode.Wrong);
			scheduleRestart();
			break;
		case ConfirmCorrect:
			showStatus(R.string.pl_removing_advices);
			patternView.setInputEnabled(false);
			//Save and close screen after 500 ms
            handler.postDelayed(saveAndFinishRunnable,500);
			break;
		}
	}

	public Activity getActivity() {
		return this;
	}

    private Handler handler = new Handler();

    /**
     * Runs once after a correct confirmation, storing firstPattern's toString, so the saved format
     * is however the cell list prints. An "apply" extra broadcasts "updatePatternApplied" under
     * the app permission and closes; otherwise a stored security email leads to the dashboard and
     * none to the security-email setup.
     */
    private Runnable saveAndFinishRunnable = new Runnable() {
		@Override
		public void run() {
			PrefUtils.putString(getActivity(), PrefKeys.PATTERN,
					firstPattern.toString());

			//Check coming from new pattern apply screen from menu
			if(getIntent().hasExtra("apply"))
			{
				//Send broadcast to apply new pattern
				sendBroadcast(new Intent("updatePatternApplied"), Constants.BROADCAST_PERMISSION);
				finish();
			}
			else
			{
				if(PrefUtils.getString(getActivity(), PrefKeys.SECURITY_EMAIL, "").length() > 0)
				{
					Intent intent = new Intent(CreatePatternActivity.this,DashboardActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}
				else
				{
					Intent intent = new Intent(CreatePatternActivity.this,CreateSecurityEmailActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}
			}
		}
	};

	@Override
	public void onPatternCleared() {
	}

	@Override
	public void onPatternDetected(List<ThemePatternView.PatternCell> resultPattern) {
		if(vibrator != null) {
			vibrator.cancel();
		}
		// DrawTooShort is handled like Draw, so a retry after a short drawing is judged from
		// scratch. Confirm and ConfirmWrong both compare against firstPattern with list equality,
		// so cell order matters.
		switch (stage) {
		
		case Draw:
			if(resultPattern.size() < minPatternSize)
			{
				setStage(Stage.DrawTooShort);
			} else {
				// Copied so that later changes to the view's list cannot alter the stored pattern.
				firstPattern = new ArrayList<ThemePatternView.PatternCell>(resultPattern);
				setStage(Stage.Confirm);
			}
			break;
		case DrawTooShort:
			if(resultPattern.size() < minPatternSize) {
				setStage(Stage.DrawTooShort);
			} else {
				firstPattern = new ArrayList<ThemePatternView.PatternCell>(resultPattern);
				setStage(Stage.Confirm);
			}
			break;
		case Confirm:
		case ConfirmWrong:
			if(resultPattern.equals(firstPattern)){
				setStage(Stage.ConfirmCorrect);
			} else{
				setStage(Stage.ConfirmWrong);
			}
			break;
		// Reached for DrawValid and ConfirmCorrect, where input is disabled.
		default:
			throw new IllegalStateException("Unexpected stage " + stage
					+ " when entering the pattern.");
		}
	}
	/**
	 * A user who starts drawing within the one-second wait after ConfirmWrong cancels the restart
	 * and keeps firstPattern, so the new drawing is again compared to the first one.
	 */
	@Override
	public void onPatternStart() {
		cancelClear();
		patternView.setDisplayMode(ThemePatternView.DisplayMode.Correct);
	}

	@Override
	public void onPatternCellAdded(List<ThemePatternView.PatternCell> pattern) {
		// A missing VIBRATE setting counts as on. Each added cell buzzes for 15 ms, and a cancel
		// is posted 500 ms later.
		if(PrefUtils.getString(getActivity(), PrefKeys.VIBRATE, Constants.ON).equals(Constants.ON))
		{
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(15);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					vibrator.cancel();
				}
			}, 500);
		}
		
	}

	protected int getMinPatternSize() {
		// minimum number of cells
		return 4;
	}

	private void cancelClear() {
		patternView.removeCallbacks(clearPatternRunnable);
		patternView.removeCallbacks(restartRunnable);
	}

	private final Runnable clearPatternRunnable = new Runnable() {
		public void run() {
			patternView.clearPattern();
		}
	};

	/**
	 * Returns to the first drawing, then replaces the status set by setStage(Draw) with the
	 * wrong-pattern message so the user sees why the flow restarted.
	 */
	private final Runnable restartRunnable  = new Runnable() {
		
		@Override
		public void run() {
			firstPattern = null;
			setStage(Stage.Draw);
			showStatus(R.string.pl_wrong_pattern);
		}
	};

	
	/**
	 * Each schedule first removes both pending actions, so at most one of clear or restart waits
	 * at a time, firing after 1000 ms.
	 */
	private void scheduleClear() {
		cancelClear();
		patternView.postDelayed(clearPatternRunnable, 1000);
	}
	
	private void scheduleRestart() {
		cancelClear();
		patternView.postDelayed(restartRunnable, 1000);
	}

	/**
	 * Views are bound and the theme is loaded before setStage(Draw), which needs patternView.
	 * Without an installed non-default theme, the "more" icon and the pattern look come from this
	 * app's own package.
	 */
	private void setupViews() {
		AnalyticsTracker.trackScreen(getActivity(), getString(R.string.al_CreatePattern_screen_text));
		moreImage=(ImageView)findViewById(R.id.moreImage);
		backgroundImage=(ImageView)findViewById(R.id.backgroundImage);
		//Background Image
		backgroundLayout=(FrameLayout)findViewById(R.id.backgroundLayout);
		minPatternSize = getMinPatternSize();
		patternView = (ThemePatternView) findViewById(R.id.CreatePatternPatternView);
		patternView.setOnPatternListener(this);
		statusText = (TextView) findViewById(R.id.patternStatusText);

		//Theme is not default but user selected theme
		if (!PrefUtils.isDefaultTheme(getActivity()) && PrefUtils.isPackageInstalled(getActivity(), PrefUtils.getSelectedThemePackage(getActivity())))
		{
			themePackageName = PrefUtils.getSelectedThemePackage(getActivity());
		}

		BitmapDrawable customBackground = PrefUtils.getCustomBackground(getActivity());
		if (customBackground == null) {
			//No custom background
			if(themePackageName.length() > 0)
			{
				//Custom Theme
				themePackageName = PrefUtils.getSelectedThemePackage(getActivity());
				AppLog.log("SelectedThemePackageName","SelectedThemePackageName "+themePackageName);
				if (backgroundLayout != null) {
					BitmapDrawable bitmapDrawableBg = (BitmapDrawable) PrefUtils.getThemeDrawable(getActivity(), themePackageName, "pattern_bg");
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

		if(themePackageName.length() > 0)
		{
			BitmapDrawable bitmapDrawable = (BitmapDrawable) PrefUtils.getThemeDrawable(getActivity(), themePackageName, "more");
			if(bitmapDrawable != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					moreImage.setBackground(bitmapDrawable);
				} else {
					moreImage.setBackgroundDrawable(bitmapDrawable);
				}
			}
		}
		else
		{
			BitmapDrawable bitmapDrawable = (BitmapDrawable) PrefUtils.getThemeDrawable(getActivity(), getPackageName(), "more");
			if(bitmapDrawable != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					moreImage.setBackground(bitmapDrawable);
				} else {
					moreImage.setBackgroundDrawable(bitmapDrawable);
				}
			}
		}
		if(themePackageName.length() > 0)
	    {
            patternView.loadTheme(getActivity(),themePackageName);
	    }
		else
		{
          patternView.loadTheme(getActivity(),getActivity().getPackageName());
		}
		setStage(Stage.Draw);
	}
}
