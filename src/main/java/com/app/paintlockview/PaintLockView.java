/*
 * Recognises a drawn shape on a full-size GestureOverlayView added to the base lock view's input
 * area. When a stroke ends, the gesture library saved by CreatePaintLockActivity is loaded and
 * asked for predictions. The stroke unlocks only if the best prediction is the entry named
 * "admin_gesture" with a score above 1.9. Any other result clears the drawing and counts as a
 * wrong attempt.
 */
package com.app.paintlockview;

import android.app.Activity;
import android.content.Context;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.app.preferences.PrefUtils;
import com.app.views.BaseLockView;
import com.ixnotix.applock.CreatePaintLockActivity;
import com.ixnotix.applock.R;

import java.util.ArrayList;

/**
 * The paint lock: the drawn shape is recognised against the gesture CreatePaintLockActivity saved
 * ("admin_gesture" in its gesture file), with the same score it accepts there.
 */
public class PaintLockView extends BaseLockView implements GestureOverlayView.OnGestureListener {

    private GestureOverlayView gestureView;

    public PaintLockView(Activity hostActivity, String packageName, Context context,
                         boolean isActivity, AttributeSet attrs) {
        // The active theme package decides getStylePackage, which supplies the stroke colour
        // below.
        super(hostActivity, packageName, PrefUtils.getActiveThemePackage(context), context, isActivity, attrs);
        gestureView = new GestureOverlayView(context);
        int color = PrefUtils.getThemeColor(context, getStylePackage(), "touch_color");
        gestureView.setGestureColor(color);
        // Uncertain strokes get the same colour, so a stroke does not change colour as the
        // overlay's certainty about it changes.
        gestureView.setUncertainGestureColor(color);
        gestureView.addOnGestureListener(this);
        inputContainer.addView(gestureView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        statusText.setText(R.string.hint_painting);
    }

    @Override
    public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
        boolean recognised = false;
        // The library is loaded again on every stroke, so a gesture saved just before still
        // counts.
        GestureLibrary gestureLibrary = CreatePaintLockActivity.loadGestureLibrary(context);
        // With no library or no gesture, recognised stays false and the stroke counts as wrong.
        if (gestureLibrary != null && overlay.getGesture() != null) {
            ArrayList<Prediction> predictions = gestureLibrary.recognize(overlay.getGesture());
            // Only the top prediction is checked. A best match scoring 1.9 or less fails even when
            // its name is right.
            recognised = predictions.size() > 0 && predictions.get(0).score > 1.9
                    && "admin_gesture".equals(predictions.get(0).name);
        }
        if (recognised) {
            onUnlockSuccess();
        } else {
            // clear(true) fades the stroke out, so the overlay is empty for the next try.
            overlay.clear(true);
            onWrongAttempt(R.string.lock_wrong_drawing);
        }
    }

    @Override
    public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
    }

    @Override
    public void onGesture(GestureOverlayView overlay, MotionEvent event) {
    }

    @Override
    public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
    }
}
