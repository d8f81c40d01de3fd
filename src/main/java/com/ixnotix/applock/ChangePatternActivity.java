/*
 * Walks the user through replacing the stored unlock pattern: the current pattern must be drawn
 * first, then a new one drawn and drawn again to confirm, after which it is written to preferences
 * and the screen closes. The pattern view reports each gesture through the listener callbacks.
 * onPatternDetected routes each gesture by the current stage, and setStage sets the title, input
 * state and display mode for the stage it enters. Resets are posted on the pattern view with a 500
 * ms delay, and starting a new gesture cancels any reset still pending. The new pattern is held in
 * firstPattern between the draw and confirm steps, and initViews must run before any stage change
 * because it loads the views and minPatternSize.
 */
package com.ixnotix.applock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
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

public class ChangePatternActivity extends BaseActivity  implements ThemePatternView.PatternListener {
    private FrameLayout backgroundLayout;
    private String themePackageName = "";
    private ImageView themeImage, moreImage;
    private TextView titleView;
    private ThemePatternView patternView;
    /**
     * Current step of the flow; onPatternDetected picks the next stage from it, and initViews sets
     * it to MatchPattern before any gesture can arrive.
     */
    private PatternStage stage;
    private Vibrator vibrator;
    /**
     * Copy of the new pattern from the draw step, compared with the confirm gesture and saved on
     * success; set to null by the error reset and by resetClickListener.
     */
    private List<ThemePatternView.PatternCell> firstPattern;
    private int minPatternSize;

    /**
     * DrawValid and ConfirmCorrect disable input, so onPatternDetected treats a gesture in either
     * as unexpected.
     */
    private enum PatternStage {
        MatchPattern,
        MatchPatternWrong,
        Draw,
        DrawTooShort,
        DrawValid,
        Confirm,
        ConfirmWrong,
        ConfirmCorrect
    }

    private void setTitleText(int stringId) {
        titleView.setText(getResources().getString(stringId));
    }

    /**
     * The field is stored first because onPatternDetected reads it for the next gesture. The error
     * stages leave input on and schedule a clear, so the user can retry without tapping anything.
     */
    private void setStage(PatternStage newStage) {
        stage = newStage;

        switch (stage) {
            // The opening prompt also schedules a clear, so the view is emptied 500 ms after
            // entering this stage.
            case MatchPattern:
                setTitleText(R.string.confirm_existing_pattern);
                patternView.setInputEnabled(true);
                patternView.setDisplayMode(ThemePatternView.DisplayMode.Wrong);
                scheduleReset();
                break;
            case MatchPatternWrong:
                setTitleText(R.string.wrong_pattern_try_again);
                patternView.setInputEnabled(true);
                patternView.setDisplayMode(ThemePatternView.DisplayMode.Wrong);
                scheduleReset();
                break;
            // Draw and Confirm clear the view at once rather than after a delay, so the gesture
            // that advanced the stage disappears immediately.
            case Draw:
                setTitleText(R.string.draw_unlock_pattern);
                patternView.setInputEnabled(true);
                patternView.clearPattern();
                break;
            case DrawTooShort:
                setTitleText(R.string.draw_pattern_too_short);
                patternView.setInputEnabled(true);
                patternView.setDisplayMode(ThemePatternView.DisplayMode.Wrong);
                scheduleReset();
                break;
            case Confirm:
                setTitleText(R.string.confirm_unlock_pattern);
                patternView.setInputEnabled(true);
                patternView.clearPattern();
                break;
            // Unlike the other error stages, this one schedules the error reset, which also drops
            // firstPattern, so the user must draw the new pattern again from the start.
            case ConfirmWrong:
                setTitleText(R.string.wrong_pattern_try_again);
                patternView.setInputEnabled(true);
                patternView.setDisplayMode(ThemePatternView.DisplayMode.Wrong);
                scheduleErrorReset();
                break;
            // Input is disabled so no gesture reaches onPatternDetected during the 1500 ms before
            // saving; cancelResetCallback does not remove saveAndFinishRunnable.
            case ConfirmCorrect:
                setTitleText(R.string.pattern_confirmed);
                patternView.setInputEnabled(false);
                handler.postDelayed(saveAndFinishRunnable, ConfirmCorrectDelayMilliSecond);
                break;
            case DrawValid:
                patternView.setInputEnabled(false);
                break;
        }
    }

    /**
     * Clears only the drawn cells; the stage and firstPattern stay as they are.
     */
    private final Runnable resetPatternRunnable = new Runnable() {
        public void run() {
            patternView.clearPattern();
        }
    };
    /**
     * Discards the first new pattern and goes back to the draw step without asking for the old
     * pattern again.
     */
    View.OnClickListener resetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            firstPattern = null;
            setStage(PatternStage.Draw);
        }
    };
    private static final long ConfirmCorrectDelayMilliSecond = 1500;
    private Handler handler = new Handler();
    /**
     * Saves the pattern in the same List.toString form that onPatternDetected compares against in
     * the match stages, so changing the format on one side only would make the next change attempt
     * never match.
     */
    private Runnable saveAndFinishRunnable = new Runnable() {
        @Override
        public void run() {
            // Save pattern.
            PrefUtils.putString(getActivity2(), PrefKeys.PATTERN,
                    firstPattern.toString());
            PrefUtils.putBoolean(getActivity2(), PrefKeys.IS_PATTERN_SAVED, true);
            scheduleReset();
            finish();
        }
    };

    /**
     * Removes both kinds of delayed reset; both scheduling methods call this first, so at most one
     * reset is pending at a time.
     */
    private void cancelResetCallback() {
        patternView.removeCallbacks(resetPatternRunnable);
        patternView.removeCallbacks(resetWithErrorRunnable);
    }

    private void scheduleReset() {
        // Reset after 500 ms.
        cancelResetCallback();
        patternView.postDelayed(resetPatternRunnable, 500);
    }

    /**
     * Cancelling here keeps a delayed reset from clearing a gesture in progress, or from sending
     * ConfirmWrong back to Draw in the middle of it.
     */
    @Override
    public void onPatternStart() {
        // Drawing started: drop any pending reset and show the pattern as correct.
        cancelResetCallback();
        patternView.setDisplayMode(ThemePatternView.DisplayMode.Correct);
    }

    /**
     * Any earlier pending reset of either kind is removed first.
     */
    private void scheduleErrorReset() {
        // Reset after 500 ms and reset to no first pattern.
        cancelResetCallback();
        patternView.postDelayed(resetWithErrorRunnable, 500);
    }

    /**
     * setStage(Draw) sets the draw prompt, so the title is overwritten afterwards to keep the
     * error message showing while the user draws again.
     */
    private final Runnable resetWithErrorRunnable = new Runnable() {
        public void run() {
            firstPattern = null;
            setStage(PatternStage.Draw);
            setTitleText(R.string.wrong_pattern_try_again);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plays the opening slide animation for this screen and no exit animation for the screen
        // being left.
        overridePendingTransition(R.anim.activity_open_translate, 0);
        setContentView(R.layout.activity_change_pattern);
        initViews();
    }

    /**
     * Views and theme are set up before entering MatchPattern, because setStage needs patternView
     * and titleView.
     */
    private void initViews() {
        AnalyticsTracker.trackScreen(getActivity2(), getString(R.string.ACTCHANGEPATTERNSCREEN));
        themeImage = (ImageView) findViewById(R.id.imageview_theme);
        moreImage = (ImageView) findViewById(R.id.imageview_more);
        backgroundLayout = (FrameLayout) findViewById(R.id.layout_bg);
        minPatternSize = getMinPatternSize();

        patternView = (ThemePatternView) findViewById(R.id.pv_returned_pattern);
        patternView.setOnPatternListener(this);
        titleView = (TextView) findViewById(R.id.tv_change_pattern_create_new_pattern);

        // A theme package is used only when the default theme is off and the selected package is
        // installed; otherwise themePackageName stays empty and this app's own package supplies
        // the theme resources.
        if (!PrefUtils.isDefaultTheme(getActivity2()) && PrefUtils.isPackageInstalled(getActivity2(),PrefUtils.getSelectedThemePackage(getActivity2()))) {
            themePackageName = PrefUtils.getSelectedThemePackage(getActivity2());
        }

        // A custom background takes precedence and is shown on themeImage; the theme's pattern_bg
        // drawable is applied to backgroundLayout only when no custom background exists.
        BitmapDrawable bitmapDrawable = PrefUtils.getCustomBackground(getActivity2());
        if (bitmapDrawable == null) {
            if (themePackageName.length() > 0) {
                themePackageName = PrefUtils.getSelectedThemePackage(getApplicationContext());
                AppLog.log("SelectedThemePackageName", "SelectedThemePackageName " + themePackageName);
                if (backgroundLayout != null) {
                    BitmapDrawable bgDrawable = (BitmapDrawable) PrefUtils.getThemeDrawable(getApplicationContext(), themePackageName,
                            "pattern_bg");
                    if (bgDrawable != null) {
                        // setBackground exists from API 16 (Jelly Bean); older versions fall back
                        // to the deprecated setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            backgroundLayout.setBackground(bgDrawable);
                        } else {
                            backgroundLayout.setBackgroundDrawable(bgDrawable);
                        }
                    }
                } else {
                    AppLog.log("imgview", "imgview null");
                }
            } else {
                AppLog.log("Default Theme", "Default Theme");

            }
        } else {
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null) {
                themeImage.setImageBitmap(PrefUtils.prepareBackgroundBitmap(bitmap));
            }
        }

        // The more icon comes from the selected theme package, or from this app's package when no
        // theme is in use; nothing is set if the drawable is null.
        if (themePackageName.length() > 0) {
            BitmapDrawable moreDrawable = (BitmapDrawable) PrefUtils.getThemeDrawable(getApplicationContext(), themePackageName,
                    "more");
            if (moreDrawable != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    moreImage.setBackground(moreDrawable);
                } else {
                    moreImage.setBackgroundDrawable(moreDrawable);
                }
            }
        } else {
            BitmapDrawable moreDrawable = (BitmapDrawable) PrefUtils.getThemeDrawable(getApplicationContext(), getPackageName(),
                    "more");
            if (moreDrawable != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    moreImage.setBackground(moreDrawable);
                } else {
                    moreImage.setBackgroundDrawable(moreDrawable);
                }
            }
        }

        // Same fallback for the pattern view's theme.
        if (themePackageName.length() > 0) {
            patternView.loadTheme(getApplicationContext(), themePackageName);
        } else {
            patternView.loadTheme(getApplicationContext(), getApplicationContext().getPackageName());
        }

        setStage(PatternStage.MatchPattern);
    }

    /**
     * Protected so a subclass can return another value; it is read once in initViews. With 4, a
     * three-cell gesture leads to DrawTooShort.
     */
    protected int getMinPatternSize() {
        return 4;
    }

    @Override
    public void onPatternCellAdded(List<ThemePatternView.PatternCell> pattern) {
        // Short vibration per cell when vibration is enabled.
        if (PrefUtils.getString(getActivity2(), PrefKeys.VIBRATE, Constants.ON).equals(Constants.ON)) {
            // The vibration setting counts as on when no value is stored. The vibrator is kept in
            // a field so onPatternDetected can stop it when the gesture ends.
            vibrator = (Vibrator) getActivity2().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(15);
            // Each added cell posts its own cancel after 500 ms; earlier ones are not removed when
            // more cells are added.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    vibrator.cancel();
                }
            }, 500);
        }

    }

    /**
     * The old pattern is checked by comparing its string form with the stored string; the new
     * pattern is checked by list equality against firstPattern, which relies on PatternCell
     * equality.
     */
    @Override
    public void onPatternDetected(List<ThemePatternView.PatternCell> pattern) {
        // Stops any vibration still running from the last added cell.
        if (vibrator != null) {
            vibrator.cancel();
        }
        String savedPatternString = PrefUtils.getString(getActivity2(),
                PrefKeys.PATTERN, "");

        switch (stage) {
            case MatchPattern:
                // A match moves to Draw; a miss shows the error and stays in the matching step,
                // with no limit on attempts.
                if (savedPatternString.equals(pattern.toString())) {
                    setStage(PatternStage.Draw);
                } else {
                    setStage(PatternStage.MatchPatternWrong);
                }
                break;
            case MatchPatternWrong:
                if (savedPatternString.equals(pattern.toString())) {
                    setStage(PatternStage.Draw);
                } else {
                    setStage(PatternStage.MatchPatternWrong);
                }
                break;
            case Draw:
                // With minPatternSize 4, a 3-cell gesture gives DrawTooShort, while 4 or more
                // cells are copied into firstPattern and the flow moves to Confirm. The copy keeps
                // firstPattern apart from the list the view passed in.
                if (pattern != null && pattern.size() < minPatternSize) {
                    setStage(PatternStage.DrawTooShort);
                } else {
                    // User has successfully drawn the pattern, from now on we will match
                    // against the confirm pattern.
                    firstPattern = new ArrayList<ThemePatternView.PatternCell>(pattern);
                    setStage(PatternStage.Confirm);
                }
                break;
            case DrawTooShort:
                // Same rule as Draw, so the user can retry until the gesture is long enough.
                if (pattern != null && pattern.size() < minPatternSize) {
                    setStage(PatternStage.DrawTooShort);
                } else {
                    // User has successfully drawn the pattern, from now on we will match
                    // against the confirm pattern.
                    firstPattern = new ArrayList<ThemePatternView.PatternCell>(pattern);
                    setStage(PatternStage.Confirm);
                }
                break;
            case Confirm:
            case ConfirmWrong:
                // ConfirmWrong shares this branch because its error reset runs after 500 ms; a
                // pattern started before then cancels it and is still checked against firstPattern.
                if (pattern.equals(firstPattern)) {
                    // A match leads to the delayed save; a mismatch schedules the error reset that
                    // discards firstPattern.
                    setStage(PatternStage.ConfirmCorrect);
                } else {
                    setStage(PatternStage.ConfirmWrong);
                }
                break;
            default:
                // Reached only for DrawValid and ConfirmCorrect, both of which disable input in
                // setStage.
                throw new IllegalStateException(
                        "Unexpected stage " + stage + " when "
                                + "entering the pattern.");
        }

    }

    /**
     * Clearing the view needs no reaction, since stage changes happen only in onPatternDetected
     * and the reset runnables.
     */
    @Override
    public void onPatternCleared() {

    }
}
