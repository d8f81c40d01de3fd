/*
 * Shows a non-focusable guide window at the bottom of the screen, drawn over other apps, with a
 * text and an OK button. onStartCommand builds the window only while stepView is null, so repeated
 * starts keep a single window. Pressing OK, or failing to add the window, runs stepsDone, which
 * saves BATTERY_OPTIMIZE, broadcasts "batteryoptimize" and stops the service. onDestroy then
 * removes any window that is still attached.
 */
package com.app.receiver;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.preferences.AppLog;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.ixnotix.applock.R;

/**
 * The guide shown over the system settings screen that the settings page opens: which entry to
 * turn on. Closing it records BATTERY_OPTIMIZE and tells the settings page (batteryoptimize).
 */
public class StepWindowService extends Service {

    private static final String TAG = StepWindowService.class.getSimpleName();
    /**
     * Set in showStepWindow and kept so onDestroy can call removeView; a non-null stepView means
     * the window was added.
     */
    private WindowManager windowManager;
    private View stepView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without this check, a second start would stack a second overlay on top of the first.
        if (stepView == null) {
            showStepWindow();
        }
        // START_NOT_STICKY means the service is not restarted after its process is killed, so the
        // guide does not come back by itself.
        return START_NOT_STICKY;
    }

    private void showStepWindow() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        stepView = LayoutInflater.from(this).inflate(R.layout.step_window, null);
        TextView stepText = (TextView) stepView.findViewById(R.id.step_window_txt);
        stepText.setText(String.format(getString(R.string.step_window_text), getString(R.string.app_name)));
        stepText.setTextColor(PrefUtils.getThemeColor(this, "txt_white"));
        stepView.findViewById(R.id.step_window_layout).setBackgroundColor(PrefUtils.getThemeColor(this, "bg_theme"));
        stepView.findViewById(R.id.step_window_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepsDone();
            }
        });
        // From Android O on, TYPE_PHONE is not allowed for overlays, so TYPE_APPLICATION_OVERLAY
        // is used there.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        try {
            windowManager.addView(stepView, params);
        } catch (Exception e) {
            // not allowed to draw over other apps: the settings screen is open without the guide
            AppLog.logException(e);
            // Cleared before stepsDone so that onDestroy does not try to remove a view that was
            // never added.
            stepView = null;
            stepsDone();
        }
    }

    private void stepsDone() {
        PrefUtils.putBoolean(this, PrefKeys.BATTERY_OPTIMIZE, true);
        sendBroadcast(new Intent("batteryoptimize"), Constants.BROADCAST_PERMISSION);
        // stopSelf leads to onDestroy, which detaches the window.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stepView != null) {
            try {
                windowManager.removeView(stepView);
            } catch (Exception e) {
                AppLog.logException(e);
            }
            stepView = null;
        }
    }
}
