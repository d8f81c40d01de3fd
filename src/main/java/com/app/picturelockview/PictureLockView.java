/*
 * Collects taps as points and, once there are as many as the saved picture lock holds, checks them
 * against the saved set in one go. Every touch is intercepted from the child views, so
 * onTouchEvent hit-tests the forgot link itself to tell a long press on it from a point. A
 * finished attempt blocks input, and only a wrong one posts a delayed runnable that clears the
 * points and unblocks input. dispatchDraw paints the points over the children.
 */
package com.app.picturelockview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.app.views.BaseLockView;
import com.ixnotix.applock.CreatePictureLockActivity;
import com.ixnotix.applock.R;

import java.util.ArrayList;

/**
 * The picture lock: touches on the background, checked against the points CreatePictureLockActivity
 * saved once as many are made; each touch is marked when PICTURE_OPTION is on. A point may lie
 * anywhere, also on the "forgot" link: a tap there is a point, a long press opens the link.
 */
public class PictureLockView extends BaseLockView {

    private final ArrayList<PointF> touches = new ArrayList<PointF>();
    private final Paint touchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean inputEnabled = true;
    private final TextView forgotLink;

    /**
     * Posted 500 ms after a wrong attempt; until it runs, inputEnabled stays false and the wrong
     * points stay drawn.
     */
    private final Runnable clearTouchesRunnable = new Runnable() {
        @Override
        public void run() {
            touches.clear();
            inputEnabled = true;
            invalidate();
        }
    };

    public PictureLockView(Activity hostActivity, String packageName, Context context,
                           boolean isActivity, AttributeSet attrs) {
        super(hostActivity, packageName, PrefUtils.getActiveThemePackage(context), context, isActivity, attrs);
        touchPaint.setStyle(Paint.Style.FILL);
        touchPaint.setColor(PrefUtils.getThemeColor(context, getStylePackage(), "touch_color"));
        statusText.setText(R.string.lock_touch_points);
        forgotLink = (TextView) findViewById(R.id.lock_forgot);
        forgotLink.setText(R.string.lock_forgot_hold);
    }

    /**
     * Uses the number of saved points when there are any, else the TOUCH_POINTS setting; for
     * example, nothing saved and no setting gives the default "3", so three taps end an attempt.
     * This is read again on every tap.
     */
    private int getPointCount() {
        int count = CreatePictureLockActivity.readPoints(context).size();
        if (count == 0) {
            count = Integer.parseInt(PrefUtils.getString(context, PrefKeys.TOUCH_POINTS, "3"));
        }
        return count;
    }

    /**
     * Every touch is taken here, as on the full-screen touch area the points were made on, unless
     * the magic screen shows.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return magicContainer.getVisibility() != VISIBLE;
    }

    private boolean isOnForgotLink(MotionEvent event) {
        // The drawing rect is in the link's own coordinates; shifting it into this view's
        // coordinates makes it comparable with the event's x and y, which are cut to whole pixels.
        Rect link = new Rect();
        forgotLink.getDrawingRect(link);
        offsetDescendantRectToMyCoords(forgotLink, link);
        return link.contains((int) event.getX(), (int) event.getY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only the release counts. A hold of at least the long-press timeout on the link opens
            // it and adds no point; a shorter tap there, or a hold elsewhere, becomes a point.
            if (event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()
                    && isOnForgotLink(event)) {
                forgotClickListener.onClick(forgotLink);
                return true;
            }
            touches.add(new PointF(event.getX(), event.getY()));
            invalidate();
            if (touches.size() >= getPointCount()) {
                // Blocked before the check, so taps during the check or the reset delay are
                // dropped; after a match it stays blocked.
                inputEnabled = false;
                if (CreatePictureLockActivity.matchesSavedPoints(context, touches, getWidth(), getHeight())) {
                    onUnlockSuccess();
                } else {
                    onWrongAttempt(R.string.lock_wrong_points);
                    handler.postDelayed(clearTouchesRunnable, 500);
                }
            }
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the circles sit on top of them.
        super.dispatchDraw(canvas);
        if (PrefUtils.getBoolean(context, PrefKeys.PICTURE_OPTION, true)) {
            for (PointF point : touches) {
                canvas.drawCircle(point.x, point.y, Constants.CIRCLE_RADIUS, touchPaint);
            }
        }
    }
}
