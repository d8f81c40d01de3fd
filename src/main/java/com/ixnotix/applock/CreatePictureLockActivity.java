package com.ixnotix.applock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.analytics.AnalyticsTracker;
import com.app.preferences.AppLog;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Creates the picture lock: the user touches TOUCH_POINTS points on the lock background, then the
 * same points again to confirm. They are saved under PICTURE_POINTS as "x1,y1;x2,y2;..." in touch
 * order, each a fraction of the touch area's width and height; the picture lock view reads them
 * through {@link #readPoints} and checks a touch round with {@link #matchesSavedPoints} (each
 * touch within MATCH_RADIUS_DP of its point).
 * <p>
 * Extras: "apply" (the lock type page) sends updatePictureApplied and, with "change" (a new point
 * count), UpdateTouchPointText with "point"; "background" (from ShowBackgroundPictureActivity)
 * shows that picture for the points and returns RESULT_OK with "file". Without either it goes on
 * as the other Create screens do.
 */
public class CreatePictureLockActivity extends BaseActivity {

    public static final String PICTURE_POINTS = "picture_points";

    /**
     * The confirmation round and matchesSavedPoints both accept a touch within this distance of
     * its point. At a density of 2.0 that is 96 px.
     */
    private static final int MATCH_RADIUS_DP = 48;

    private TextView statusText;
    private FrameLayout backgroundLayout;
    private ImageView backgroundImage;
    private TouchPointView touchView;
    private String themePackageName = "";
    private int pointCount;
    /**
     * This stays null until the first round is complete. After that it holds that round's points
     * in pixels, and these are the points that get saved.
     */
    private List<PointF> firstPoints = null;
    private final List<PointF> currentPoints = new ArrayList<PointF>();
    /**
     * This is false while a mismatch waits out its 2 seconds, and stays false once the points are
     * saved, so touches in between are dropped.
     */
    private boolean inputEnabled = true;
    /**
     * The handler is created with the activity on the main thread, so the delayed runnables below
     * run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * The saved points as fractions of the touch area, in touch order; empty when none are saved.
     */
    public static ArrayList<PointF> readPoints(Context context) {
        ArrayList<PointF> points = new ArrayList<PointF>();
        String saved = PrefUtils.getString(context, PICTURE_POINTS, "");
        // With nothing saved the list is empty, and matchesSavedPoints treats that as no match.
        if (saved.length() == 0) {
            return points;
        }
        try {
            for (String point : saved.split(";")) {
                String[] xy = point.split(",");
                points.add(new PointF(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
            }
        } catch (Exception e) {
            // A malformed entry, such as a missing coordinate or a non-number, clears every point
            // instead of returning a partial list, so a damaged value never matches.
            AppLog.logException(e);
            points.clear();
        }
        return points;
    }

    /**
     * True when the touches (in pixels of a touch area width x height) hit the saved points in
     * their order.
     */
    public static boolean matchesSavedPoints(Context context, List<PointF> touches, int width, int height) {
        ArrayList<PointF> saved = readPoints(context);
        // Order and count both matter. Three touches against four saved points fail before any
        // distance is checked.
        if (saved.isEmpty() || touches.size() != saved.size()) {
            return false;
        }
        float radius = MATCH_RADIUS_DP * context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < saved.size(); i++) {
            // Saved fractions are scaled to the caller's area, so the check holds when that area
            // differs in size from the one the points were made on. For example, 0.5,0.25 on
            // 1080x1920 becomes 540,480.
            PointF point = new PointF(saved.get(i).x * width, saved.get(i).y * height);
            if (!isNear(touches.get(i), point, radius)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isNear(PointF a, PointF b, float radius) {
        // The test is inclusive, so a touch exactly one radius away still counts.
        return Math.hypot(a.x - b.x, a.y - b.y) <= radius;
    }

    private void showStatus(String statusText) {
        this.statusText.setText(statusText);
    }

    private void showTouchStatus() {
        showStatus(getString(R.string.pl_picture_touch, String.valueOf(pointCount)));
    }

    private void setupViews() {
        AnalyticsTracker.trackScreen(getActivity2(), getString(R.string.al_CreatePicture_screen_text));

        if (getIntent().hasExtra("change")) {
            pointCount = Integer.parseInt(getIntent().getStringExtra("change"));
        } else {
            // Without the "change" extra the count comes from the settings, and is 3 when none is
            // set.
            pointCount = Integer.parseInt(PrefUtils.getString(getActivity2(), PrefKeys.TOUCH_POINTS, "3"));
        }

        backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
        backgroundLayout = (FrameLayout) findViewById(R.id.backgroundLayout);
        statusText = (TextView) findViewById(R.id.pictureStatusText);

        themePackageName = PrefUtils.getActiveThemePackage(getActivity2());

        Paint touchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        touchPaint.setStyle(Paint.Style.FILL);
        touchPaint.setColor(PrefUtils.getThemeColor(getActivity2(),
                themePackageName.length() > 0 ? themePackageName : getPackageName(), "touch_color"));

        // the touch area lies over the background, under the status text
        touchView = new TouchPointView(getActivity2(), touchPaint);
        // Index 1 needs at least one child in the layout already. Children added after it draw
        // above this view.
        backgroundLayout.addView(touchView, 1, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        loadBackground();
        showTouchStatus();
    }

    private void loadBackground() {
        if (getIntent().hasExtra("background")) {
            // the new background chosen on ShowBackgroundPictureActivity
            Bitmap bitmap = new BitmapDrawable(getResources(), getIntent().getStringExtra("background")).getBitmap();
            if (bitmap != null) {
                backgroundImage.setImageBitmap(PrefUtils.prepareBackgroundBitmap(bitmap));
            }
        } else {
            backgroundImage.setImageDrawable(PrefUtils.getLockBackground(getActivity2(), themePackageName));
        }
    }

    private void onPointTouched(float x, float y) {
        if (!inputEnabled) {
            return;
        }
        currentPoints.add(new PointF(x, y));
        touchView.invalidate();
        if (currentPoints.size() < pointCount) {
            return;
        }

        if (firstPoints == null) {
            // first round done: touch them again to confirm
            firstPoints = new ArrayList<PointF>(currentPoints);
            currentPoints.clear();
            touchView.invalidate();
            showStatus(getString(R.string.pl_picture_confirm));
            return;
        }

        float radius = MATCH_RADIUS_DP * getResources().getDisplayMetrics().density;
        boolean same = true;
        // Point i is compared only with point i of the first round, so the same spots touched in a
        // different order don't match.
        for (int i = 0; i < pointCount; i++) {
            if (!isNear(currentPoints.get(i), firstPoints.get(i), radius)) {
                same = false;
            }
        }
        // This is set before either outcome, so no touch is counted during the 2-second wait or
        // after saving.
        inputEnabled = false;
        if (!same) {
            // start over again in 2 seconds
            showStatus(getString(R.string.pl_picture_do_not_match));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    firstPoints = null;
                    currentPoints.clear();
                    touchView.invalidate();
                    inputEnabled = true;
                    showTouchStatus();
                }
            }, 2000);
            return;
        }

        showStatus(getString(R.string.pl_valid_picture));
        savePoints();
        navigateNext();
    }

    /**
     * This saves the first round, not the confirming one. Values have 4 decimals and use
     * Locale.US, so the decimal mark is always '.' and never the ',' that separates x from y. A
     * touch at 540,960 in a 1080x1920 view is saved as 0.5000,0.5000.
     */
    private void savePoints() {
        StringBuilder saved = new StringBuilder();
        for (PointF point : firstPoints) {
            if (saved.length() > 0) {
                saved.append(';');
            }
            saved.append(String.format(Locale.US, "%.4f,%.4f",
                    point.x / touchView.getWidth(), point.y / touchView.getHeight()));
        }
        PrefUtils.putString(getActivity2(), PICTURE_POINTS, saved.toString());
    }

    private void navigateNext() {
        // The 500 ms delay leaves the success text on screen. "background" is checked first, so it
        // wins over "apply".
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getIntent().hasExtra("background")) {
                    // ShowBackgroundPictureActivity sets the background once the points are made
                    Intent result = new Intent();
                    result.putExtra("file", getIntent().getStringExtra("background"));
                    setResult(RESULT_OK, result);
                    finish();
                } else if (getIntent().hasExtra("apply")) {
                    //Send broadcast to apply the new picture lock
                    sendBroadcast(new Intent("updatePictureApplied"), Constants.BROADCAST_PERMISSION);
                    if (getIntent().hasExtra("change")) {
                        Intent pointIntent = new Intent("UpdateTouchPointText");
                        pointIntent.putExtra("point", String.valueOf(pointCount));
                        sendBroadcast(pointIntent, Constants.BROADCAST_PERMISSION);
                    }
                    finish();
                } else {
                    if (PrefUtils.getString(getApplicationContext(), PrefKeys.SECURITY_EMAIL, "").length() > 0) {
                        startActivity(new Intent(getActivity2(), DashboardActivity.class));
                    } else {
                        startActivity(new Intent(getActivity2(), CreateSecurityEmailActivity.class));
                    }
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        }, 500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_picture_lock_view);
        setupViews();
    }

    /**
     * Takes the touches over the background and marks each point of the current round.
     */
    class TouchPointView extends View {
        private Paint paint;

        public TouchPointView(Context context, Paint paint) {
            super(context);
            this.paint = paint;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Each point is taken when the finger lifts, so one gesture gives one point.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onPointTouched(event.getX(), event.getY());
            }
            // Consuming every event, ACTION_DOWN included, is what lets this view receive the
            // ACTION_UP that follows.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (PointF point : currentPoints) {
                canvas.drawCircle(point.x, point.y, Constants.CIRCLE_RADIUS, paint);
            }
        }
    }
}
