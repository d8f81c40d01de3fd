package com.app.patternlockview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

/**
 * The pattern lock in the look of an installed theme package: its pattern_bg background and its
 * pattern colours (this app's where the theme has none).
 */
public class ThemePatternLockView extends DefaultPatternLockView {

    public ThemePatternLockView(Activity hostActivity, String packageName, String themePackage,
                                Context context, boolean isActivity, AttributeSet attrs) {
        // Only the theme package passed to the parent differs from the default view. All theming
        // follows from it.
        super(hostActivity, packageName, themePackage, context, isActivity, attrs);
    }
}
