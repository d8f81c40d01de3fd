/*
 * Shows a chosen image file as a preview over a themed lock backdrop with a working pattern grid,
 * and lets the user save that file as the lock background. initViews reads the path from the
 * "file" intent extra and loads and prepares the bitmap. It uses the selected theme package only
 * when that package is installed and is not the default, and otherwise uses this app's own
 * package, for both the backdrop drawable and the pattern's look. It then enters the Draw stage,
 * where a finished pattern stays on screen for 500 ms and is then cleared, and starting a new
 * pattern cancels the pending clear. The confirm button writes the path to preferences and
 * finishes.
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
import android.widget.ImageView;

import com.app.analytics.AnalyticsTracker;
import com.app.preferences.AppLog;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.app.patternview.ThemePatternView;

import java.io.File;
import java.util.List;

public class ShowBackgroundPatternActivity extends BaseActivity implements ThemePatternView.PatternListener {

    /**
     * Prepared image shown in the preview and kept so onDestroy can recycle it; it stays null when
     * the file is missing or cannot be decoded.
     */
    Bitmap background;

    private ImageView previewView, backgroundView, confirmButton;


    private ThemePatternView patternView;
    private Vibrator vibrator;
    private String themePackage = "";

    /**
     * Entering Draw enables input, resets the display mode and schedules a clear. Because
     * resetTask itself calls setStage(Draw), the clear re-posts itself every 500 ms until
     * onPatternStart cancels it.
     */
    private void setStage(Stage newStage) {
        stage = newStage;
        switch (stage) {
            case Draw:
                patternView.setInputEnabled(true);
                patternView.setDisplayMode(ThemePatternView.DisplayMode.Correct);
                scheduleReset();
                break;
            default:
                break;
        }
    }

    private void cancelPendingReset() {
        patternView.removeCallbacks(resetTask);
    }

    /**
     * Cancelling first keeps at most one resetTask queued on the pattern view.
     */
    private void scheduleReset() {
        cancelPendingReset();
        patternView
                .postDelayed(resetTask, 500);
    }

    private final Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
            setStage(Stage.Draw);
        }
    };

    private final Runnable drawStageTask = new Runnable() {
        @Override
        public void run() {
            setStage(Stage.Draw);
        }
    };

    private void initViews() {
        AnalyticsTracker.trackScreen(getActivity2(), getString(R.string.background_pattern_screen));

        confirmButton = (ImageView) findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(confirmClickListener);

        PrefUtils.loadSettings(getActivity2());
        previewView = (ImageView) findViewById(R.id.preview);
        // The "file" extra must be present, because File's constructor throws NullPointerException
        // on a null path.
        File file = new File(getIntent().getStringExtra("file"));

        AppLog.log("file.getAbsolutePath", "file " + file.getAbsolutePath());
        if (file.exists()) {
            if (file.exists()) {
                background = new BitmapDrawable(getResources(), file.getAbsolutePath()).getBitmap();
                if (background != null) {
                    background = PrefUtils.prepareBackgroundBitmap(background);
                    previewView.setImageBitmap(background);
                }
            }
        }


        backgroundView = (ImageView) findViewById(R.id.lock_background);
        patternView = (ThemePatternView) findViewById(R.id.pattern);
        patternView.setOnPatternListener(this);


        // A non-empty themePackage means that package's resources are used, and an empty one means
        // this app's own resources are used.
        if (PrefUtils.isDefaultTheme(getApplicationContext()) || !PrefUtils.isPackageInstalled(getApplicationContext(), PrefUtils.getSelectedThemePackage(getApplicationContext())))
            themePackage = "";
        else
            themePackage = PrefUtils.getSelectedThemePackage(getApplicationContext());

        if (themePackage.length() > 0) {

            // The cast expects the "more" theme resource to be a bitmap, and a null result leaves
            // the backdrop unchanged.
            BitmapDrawable drawable = (BitmapDrawable)
                    PrefUtils.getThemeDrawable(getApplicationContext(), themePackage, "more");
            if (drawable != null) {
                // setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    backgroundView.setBackground(drawable);
                } else {
                    backgroundView.setBackgroundDrawable(drawable);
                }
            }
        } else {
            BitmapDrawable drawable =
                    (BitmapDrawable) PrefUtils.getThemeDrawable(getApplicationContext(), getPackageName(), "more");
            if (drawable != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    backgroundView.setBackground(drawable);
                } else {
                    backgroundView.setBackgroundDrawable(drawable);
                }
            }

        }

        if (themePackage.length() > 0) {
            patternView.loadTheme(getApplicationContext(), themePackage);
        } else {
            patternView.loadTheme(getApplicationContext(), getApplicationContext().getPackageName());
        }


        setStage(Stage.Draw);
        applyButtonIcon();

    }

    private void applyButtonIcon() {
        if (confirmButton != null)
            confirmButton.setImageDrawable(PrefUtils.getThemeDrawable(getActivity2(), "btn_check_floating"));
    }

    View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Saves only when the path differs from the stored one. If "a.jpg" is stored and the
            // extra is "b.jpg", the new path is saved and the screen finishes; picking the current
            // background again leaves the screen open with no message.
            if (!PrefUtils.getString(getActivity2(), PrefKeys.BACKGROUND_FILE, "").equals(getIntent().getStringExtra("file"))) {
                PrefUtils.putString(getActivity2(), PrefKeys.BACKGROUND_FILE, getIntent().getStringExtra("file"));
                PrefUtils.putBoolean(getActivity2(), PrefKeys.BACKGROUND_CHANGED, true);
                PrefUtils.showToast(getActivity2(), R.string.background_set_message);
                finish();
            }

        }
    };


    @Override
    public void onPatternStart() {
        // Stops the queued clear so the pattern being drawn is not wiped mid-gesture.
        cancelPendingReset();
        patternView.setDisplayMode(ThemePatternView.DisplayMode.Correct);
    }

    @Override
    public void onPatternDetected(List<ThemePatternView.PatternCell> pattern) {

        // Stops a vibration still running from onPatternCellAdded.
        if (vibrator != null)
            vibrator.cancel();

        switch (stage) {
            case Draw:
                // Re-entering Draw leaves the finished pattern visible for 500 ms before resetTask
                // clears it.
                setStage(Stage.Draw);
                break;
            default:
                throw new IllegalStateException("Unexpected stage " + stage
                        + " when entering the pattern.");
        }
    }

    @Override
    public void onPatternCellAdded(List<ThemePatternView.PatternCell> pattern) {
        // Check if vibrate is enabled
        if (PrefUtils.getString(getActivity2(), PrefKeys.VIBRATE, Constants.ON)
                .equals(Constants.ON)) {

            // Each added cell gets a 15 ms pulse. The field lets onPatternDetected cancel it
            // early, and the Handler also cancels it 500 ms later.
            vibrator = (Vibrator) getActivity2()
                    .getSystemService(Context.VIBRATOR_SERVICE);
            // short vibrating time
            vibrator.vibrate(15);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    vibrator.cancel();
                }
            }, 500);
        }
    }

    @Override
    public void onPatternCleared() {
    }

    private enum Stage {
        Draw
    }

    /**
     * Stays null until initViews calls setStage, so pattern callbacks are expected only after
     * onCreate.
     */
    private Stage stage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_background_pattern_screen);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the preview bitmap to free its pixels before the object is collected.
        if (background != null) {
            if (!background.isRecycled()) {
                background.recycle();
                Runtime.getRuntime().gc();
            }
        }

    }
}
