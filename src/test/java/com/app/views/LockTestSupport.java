package com.app.views;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Started activities and touches on the lock views, for the lock screen tests. */
public class LockTestSupport {

    public static Intent started(Activity activity, Class<?> target) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + target.getSimpleName());
    }

    /** A stroke through the points (x, y pairs); with one point, a tap. */
    public static void stroke(View view, float... xy) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws through the cells (0..8, row by row) of a 3x3 pattern view. */
    public static void draw(View patternView, int... cells) {
        float[] xy = new float[cells.length * 2];
        for (int i = 0; i < cells.length; i++) {
            xy[2 * i] = (cells[i] % 3 + 0.5f) * patternView.getWidth() / 3f;
            xy[2 * i + 1] = (cells[i] / 3 + 0.5f) * patternView.getHeight() / 3f;
        }
        stroke(patternView, xy);
    }
}
