/*
 * Checks a drawn pattern on a ThemePatternView against the string stored under PATTERN. The drawn
 * cell list is turned into text with toString and compared to it. A match unlocks. A miss marks
 * the pattern wrong, locks input, reports a wrong attempt, and after one second clears the pattern
 * and turns input back on. Subclasses pass a theme package through the protected constructor, and
 * the public one passes "".
 */
package com.app.patternlockview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.widget.FrameLayout;

import com.app.patternview.ThemePatternView;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.app.views.BaseLockView;
import com.ixnotix.applock.R;

import java.util.List;

/**
 * The pattern lock in this app's own look: the drawn pattern is checked against PATTERN (the
 * List.toString() of the cells CreatePatternActivity saved). The path is shown while PATTERN_OPTION
 * is on, and each cell gives touch feedback while LOCK_OPTION is on.
 */
public class DefaultPatternLockView extends BaseLockView implements ThemePatternView.PatternListener {

    protected ThemePatternView patternView;

    /**
     * Posted on the shared handler after a miss. It both clears the cells and undoes
     * setInputEnabled(false).
     */
    private final Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
            patternView.setInputEnabled(true);
        }
    };

    public DefaultPatternLockView(Activity hostActivity, String packageName, Context context,
                                  boolean isActivity, AttributeSet attrs) {
        this(hostActivity, packageName, "", context, isActivity, attrs);
    }

    protected DefaultPatternLockView(Activity hostActivity, String packageName, String themePackage,
                                     Context context, boolean isActivity, AttributeSet attrs) {
        super(hostActivity, packageName, themePackage, context, isActivity, attrs);
        patternView = new ThemePatternView(context);
        patternView.setOnPatternListener(this);
        patternView.loadTheme(context, getStylePackage());
        // PATTERN_OPTION defaults to ON, so the path is visible unless the user switched it off.
        patternView.setPathVisible(PrefUtils.getString(context, PrefKeys.PATTERN_OPTION, Constants.ON).equals(Constants.ON));
        inputContainer.addView(patternView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        statusText.setText(R.string.draw_a_pattern);
    }

    @Override
    public void onPatternStart() {
        // Drops any pending clear, so a pattern started within the one-second delay is not wiped
        // halfway through.
        handler.removeCallbacks(clearPatternRunnable);
        patternView.setDisplayMode(ThemePatternView.DisplayMode.Correct);
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<ThemePatternView.PatternCell> pattern) {
        // Cells can give two kinds of feedback: a 15 ms vibration when the vibrate setting is on,
        // and haptic feedback from the view while LOCK_OPTION is ON (its default).
        if (isVibrateOn()) {
            vibrate(15);
        }
        if (PrefUtils.getString(context, PrefKeys.LOCK_OPTION, Constants.ON).equals(Constants.ON)) {
            patternView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    @Override
    public void onPatternDetected(List<ThemePatternView.PatternCell> pattern) {
        String savedPattern = PrefUtils.getString(context, PrefKeys.PATTERN, "");
        // Input stops before the result is known. Only a miss turns it back on, through
        // clearPatternRunnable.
        patternView.setInputEnabled(false);
        // An empty saved pattern never matches. The comparison relies on the drawn list printing
        // the same way it printed when CreatePatternActivity saved it.
        if (savedPattern.length() > 0 && savedPattern.equals(pattern.toString())) {
            onUnlockSuccess();
        } else {
            patternView.setDisplayMode(ThemePatternView.DisplayMode.Wrong);
            onWrongAttempt(R.string.wrong_pattern);
            handler.postDelayed(clearPatternRunnable, 1000);
        }
    }
}
