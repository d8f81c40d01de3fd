/*
 * Previews a chosen image file as the lock background and lets the user tap it to see touch
 * feedback before saving it. setupViews loads and prepares the bitmap from the "file" intent extra
 * and takes the touch colour from the selected theme, or from this app. It then adds a transparent
 * SurfaceView drawn above the window that paints a circle where the finger goes down and wipes it
 * 100 ms after the finger lifts. Confirming saves the path directly, unless the stored lock type
 * is "3". In that case a dialog can start CreatePictureLockActivity with the image, and the path
 * is saved only when that activity returns RESULT_OK.
 */
package com.ixnotix.applock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.app.preferences.AppLog;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;

import java.io.File;

public class ShowBackgroundPictureActivity extends BaseActivity {


    /**
     * Null when the file is missing or cannot be decoded; otherwise it is recycled in onDestroy.
     */
    Bitmap background;
    private SurfaceHolder surfaceHolder;
    /**
     * TouchSurfaceView shares this paint and switches its transfer mode between ADD and CLEAR on
     * each touch, so the paint carries both the theme touch colour set here and the current mode.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SurfaceView touchSurface;
    private FrameLayout container;
    /**
     * Written on every touch event, moves included, and read by the delayed wipe when it runs.
     */
    private float touchX, touchY;
    private String themePackage = "";


    private ImageView previewView, confirmButton;

    private void setupViews() {

        container = (FrameLayout) findViewById(R.id.container);
        confirmButton = (ImageView) findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(confirmClickListener);
        hintView = (TextView) findViewById(R.id.text_hint);
        // The hint text is hidden from the start on this screen.
        hintView.setVisibility(View.INVISIBLE);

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

        // With the default or an unavailable theme, themePackage stays "" and the touch colour comes
        // from this package.
        if (PrefUtils.isDefaultTheme(getActivity2()) || !PrefUtils.isPackageInstalled(getActivity2(), PrefUtils.getSelectedThemePackage(getActivity2())))
            AppLog.log("Default Theme", "Default Theme");
        else
            themePackage = PrefUtils.getSelectedThemePackage(getActivity2());

        if (themePackage.length() > 0) {

            // Reads "touch_color" from the selected theme package, or from this app when
            // themePackage is empty.
            fillPaint.setColor(PrefUtils.getThemeColor(getActivity2(), themePackage, "touch_color"));
        } else {
            fillPaint.setColor(PrefUtils.getThemeColor(getActivity2(), getPackageName(), "touch_color"));
        }


        fillPaint.setStyle(Paint.Style.FILL);

        touchSurface = new TouchSurfaceView(getActivity2(), fillPaint);
        // Putting the surface above the window and making its pixel format transparent lets the
        // preview show through everywhere except the drawn circle.
        touchSurface.setZOrderOnTop(true);
        surfaceHolder = touchSurface.getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        container.addView(touchSurface);
        applyButtonIcon();
    }

    private void applyButtonIcon() {
        if (confirmButton != null)
            confirmButton.setImageDrawable(PrefUtils.getThemeDrawable(getActivity2(), "btn_check_floating"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100, the picture-lock setup started from the dialog, is handled, so a
        // cancelled result leaves the stored background unchanged. The saved path comes from the
        // returned intent's "file" extra, not from this screen's own extra.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Both broadcasts carry BROADCAST_PERMISSION, so only receivers holding that
            // permission get them.
            sendBroadcast(new Intent("updateLockType"), Constants.BROADCAST_PERMISSION);
            sendBroadcast(new Intent("updateLockTypeHome"), Constants.BROADCAST_PERMISSION);
            PrefUtils.putString(getActivity2(), PrefKeys.BACKGROUND_FILE, data.getStringExtra("file"));
            PrefUtils.putBoolean(getActivity2(), PrefKeys.BACKGROUND_CHANGED, true);
            AppLog.log("SHowBackGround", "Background_Theme " + PrefUtils.getString(getActivity2(), PrefKeys.BACKGROUND_FILE, ""));
            PrefUtils.showToast(getActivity2(), R.string.background_set_message);
            finish();
        }
    }

    View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!PrefUtils.getString(getActivity2(), PrefKeys.BACKGROUND_FILE, "").equals(getIntent().getStringExtra("file"))) {


                // The lock type defaults to "1" when unset, and only "3" goes through the dialog.
                String currentLockType = PrefUtils.getString(getActivity2(), PrefKeys.LOCK_TYPE, "1");
                if (currentLockType.equals("3")) {
                    new MaterialDialog.Builder(PrefUtils.getThemedContext(getActivity2()))
                            .title(getString(R.string.setup_image_multi_lock_change_title))
                            .content(getString(R.string.setup_image_multi_lock_change_message))
                            .positiveText(R.string.setup_image_multi_lock_change_positive)
                            .negativeText(R.string.setup_image_multi_lock_change_negative)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    try {

                                        dialog.dismiss();
                                        Intent intent = new Intent(getActivity2(), CreatePictureLockActivity.class);
                                        // Sends the image path as the "background" extra; the
                                        // result comes back to onActivityResult under request code
                                        // 100.
                                        intent.putExtra("background", "" + getIntent().getStringExtra("file"));
                                        startActivityForResult(intent, 100);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).build().show();
                } else {
                    // For every other lock type the path is saved at once and the same changed
                    // flag is set as in the result path.
                    PrefUtils.putString(getActivity2(), PrefKeys.BACKGROUND_FILE, getIntent().getStringExtra("file"));
                    PrefUtils.putBoolean(getActivity2(), PrefKeys.BACKGROUND_CHANGED, true);
                    PrefUtils.showToast(getActivity2(), R.string.background_set_message_done);
                    finish();
                }

            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_background_picture_screen);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        touchSurface.destroyDrawingCache();
        // Recycles the preview bitmap to free its pixels before the object is collected.
        if (background != null) {
            if (!background.isRecycled()) {
                background.recycle();
                Runtime.getRuntime().gc();
            }
        }

    }

    class TouchSurfaceView extends SurfaceView {
        /**
         * The constructor replaces this default, so the view draws with the activity's fillPaint.
         */
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public TouchSurfaceView(Context context, Paint paint) {
            super(context);
            this.paint = paint;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            touchX = event.getX();
            touchY = event.getY();
            // ACTION_DOWN wipes the whole surface and draws a fresh circle at the touch point;
            // moves only update the stored coordinates.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                Canvas canvas = surfaceHolder.lockCanvas();
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.drawCircle(touchX, touchY, Constants.CIRCLE_RADIUS, paint);
                surfaceHolder.unlockCanvasAndPost(canvas);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {

                // The surface is wiped 100 ms after the finger lifts. The validity check skips
                // drawing if the surface was destroyed in the meantime, for example after the
                // activity closed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (surfaceHolder.getSurface().isValid()) {
                            // CLEAR makes the circle erase instead of paint, and the shared paint
                            // keeps this mode until the next ACTION_DOWN sets ADD again.
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                            Canvas canvas = surfaceHolder.lockCanvas();
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            canvas.drawCircle(touchX, touchY, Constants.CIRCLE_RADIUS, paint);
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                    }
                }, 100);


            }
            // Returning true claims the gesture, so the later ACTION_UP is delivered to this view.
            return true;
        }
    }

    private TextView hintView;
}
