/*
 * Previews the image file whose path arrives in the "file" extra as the background of the paint
 * lock screen, and stores that path as the chosen background when confirmed. initViews decodes the
 * file if it exists, passes it through PrefUtils.prepareBackgroundBitmap and shows it. It then
 * sets up the gesture overlay, a hidden hint and the themed confirm icon. The decoded bitmap is
 * recycled in onDestroy.
 */
package com.ixnotix.applock;

import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.analytics.AnalyticsTracker;
import com.app.preferences.AppLog;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;

import java.io.File;

public class ShowBackgroundPaintActivity extends BaseActivity implements GestureOverlayView.OnGestureListener {

    private TextView hintView;
    private ImageView confirmButton;
    private ImageView backgroundPreview;
    private GestureOverlayView gestureOverlay;
    Bitmap background;

    /**
     * The gesture callbacks are empty. The overlay reports to this listener, but drawing changes
     * no stored state.
     */
    @Override
    public void onGesture(GestureOverlayView overlay, MotionEvent event) {
    }

    @Override
    public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {

    }

    @Override
    public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
    }

    @Override
    public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
    }


    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Saves only when the path differs from the stored one; it then sets
            // BACKGROUND_CHANGED, shows a toast and finishes. Confirming the file that is already
            // stored leaves the screen open and the preferences unchanged.
            if (!PrefUtils.getString(getActivity2(), PrefKeys.BACKGROUND_FILE, "").equals(getIntent().getStringExtra("file"))) {
                PrefUtils.putString(getActivity2(), PrefKeys.BACKGROUND_FILE, getIntent().getStringExtra("file"));
                PrefUtils.putBoolean(getActivity2(), PrefKeys.BACKGROUND_CHANGED, true);
                PrefUtils.showToast(getActivity2(), R.string.button_change_background);
                finish();
            }
        }
    };

    private void showHint(String message) {
        hintView.setText(message);
    }

    private void initViews() {
        AnalyticsTracker.trackScreen(getActivity2(), getString(R.string.background_text));
        confirmButton = (ImageView) findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(confirmClickListener);
        backgroundPreview = (ImageView) findViewById(R.id.background_preview);
        File file = new File(getIntent().getStringExtra("file"));
        AppLog.log("file.getAbsolutePath", "file " + file.getAbsolutePath());
        if (file.exists()) {
            // If decoding gives no bitmap, nothing is shown and the preview keeps its layout
            // default.
            background = new BitmapDrawable(getResources(), file.getAbsolutePath()).getBitmap();
            if (background != null) {
                background = PrefUtils.prepareBackgroundBitmap(background);
                backgroundPreview.setImageBitmap(background);
            }

        }
        gestureOverlay = (GestureOverlayView) findViewById(R.id.gesture_overlay_view);
        gestureOverlay.addOnGestureListener(this);
        hintView = (TextView) findViewById(R.id.hint);
        // The hint is hidden here, so the text set just after it stays invisible.
        hintView.setVisibility(View.INVISIBLE);
        showHint(getString(R.string.hint_painting));
        applyConfirmIcon();
    }

    private void applyConfirmIcon() {
        if (confirmButton != null)
            confirmButton.setImageDrawable(PrefUtils.getThemeDrawable(getActivity2(), "btn_check_floating"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_background_paint);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees the bitmap's pixel memory, and the isRecycled check prevents recycling
        // it twice.
        if (background != null && !background.isRecycled()) {
            background.recycle();
            background = null;
            Runtime.getRuntime().gc();
        }
    }
}
