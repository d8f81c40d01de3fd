/*
 * Lists the magic screens and records which one the user applies. Tapping a row only opens that
 * screen's preview activity. The choice comes back as a broadcast, which the receiver registered
 * in onCreate turns into preference writes through applyMagicScreen. After that the activity
 * refreshes its marks and closes. The marks show the applied screen only while MAGIC_SCREEN is ON.
 */
package com.app.magic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.preferences.AppLog;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.ixnotix.applock.BaseActivity;

/**
 * Chooses the magic screen: the disguise the lock screen shows first. Each row opens its preview
 * (PreviewStoppedActivity, PreviewFingerPrintActivity); a long press there applies it and the
 * preview sends updateStopAppLied / updateFingerAppLied, which this screen records:
 * MAGIC_SCREEN = Constants.ON, MAGIC_SCREEN_DATA = STOPPED or FINGERPRINT ("" for none; the lock
 * views read it while MAGIC_SCREEN is ON), MAGIC_SCREEN_CHANGED = true.
 */
public class MagicScreenLockActivity extends BaseActivity {

    /**
     * Values stored under MAGIC_SCREEN_DATA, and compared against it by updateAppliedMarks.
     */
    public static final String STOPPED = "stopped";
    public static final String FINGERPRINT = "fingerprint";

    private LinearLayout stoppedLayout;
    private LinearLayout fingerPrintLayout;
    private ImageView stoppedMark;
    private ImageView fingerPrintMark;
    private MagicScreenAppliedReceiver appliedReceiver;

    View.OnClickListener stoppedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivity2(), PreviewStoppedActivity.class));
        }
    };

    View.OnClickListener fingerPrintClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivity2(), PreviewFingerPrintActivity.class));
        }
    };

    private void initViews() {
        stoppedLayout = (LinearLayout) findViewById(R.id.magic_stopped_layout);
        stoppedLayout.setOnClickListener(stoppedClickListener);
        fingerPrintLayout = (LinearLayout) findViewById(R.id.magic_finger_layout);
        fingerPrintLayout.setOnClickListener(fingerPrintClickListener);
        stoppedMark = (ImageView) findViewById(R.id.magic_stopped_mark);
        fingerPrintMark = (ImageView) findViewById(R.id.magic_finger_mark);
        updateAppliedMarks();
    }

    /**
     * Marks the applied magic screen, if the switch is on.
     */
    private void updateAppliedMarks() {
        // Starts as "", so while the switch is off neither mark can equal STOPPED or FINGERPRINT
        // and both stay unselected.
        String applied = "";
        if (PrefUtils.getString(getActivity2(), PrefKeys.MAGIC_SCREEN, Constants.OFF).equals(Constants.ON)) {
            applied = PrefUtils.getString(getActivity2(), PrefKeys.MAGIC_SCREEN_DATA, "");
        }
        // Both marks use the theme's on/off drawable, and setSelected below picks its state. At
        // most one mark is selected, because applied can equal only one constant.
        stoppedMark.setImageDrawable(PrefUtils.getThemeDrawable(getActivity2(), "radioonoff"));
        fingerPrintMark.setImageDrawable(PrefUtils.getThemeDrawable(getActivity2(), "radioonoff"));
        stoppedMark.setSelected(applied.equals(STOPPED));
        fingerPrintMark.setSelected(applied.equals(FINGERPRINT));
    }

    /**
     * All three keys are written before finishing. MAGIC_SCREEN_CHANGED is set to true on every
     * apply, even if the same screen was already chosen.
     */
    private void applyMagicScreen(String which) {
        PrefUtils.putString(getActivity2(), PrefKeys.MAGIC_SCREEN, Constants.ON);
        PrefUtils.putString(getActivity2(), PrefKeys.MAGIC_SCREEN_DATA, which);
        PrefUtils.putBoolean(getActivity2(), PrefKeys.MAGIC_SCREEN_CHANGED, true);
        AppLog.log("MagicScreen", "applied " + which);
        updateAppliedMarks();
        // Back to the settings, whose switch reads MAGIC_SCREEN again on resume.
        finish();
    }

    private class MagicScreenAppliedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action does nothing. The filter admits only these two anyway.
            if ("updateStopAppLied".equals(intent.getAction())) {
                applyMagicScreen(STOPPED);
            } else if ("updateFingerAppLied".equals(intent.getAction())) {
                applyMagicScreen(FINGERPRINT);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic_screen);
        initViews();

        // The receiver lives from onCreate to onDestroy, so a preview opened from here can report
        // back while this activity is hidden behind it.
        appliedReceiver = new MagicScreenAppliedReceiver();
        IntentFilter filter = new IntentFilter("updateStopAppLied");
        filter.addAction("updateFingerAppLied");
        // The permission argument limits delivery to broadcasters holding
        // Constants.BROADCAST_PERMISSION. The null handler makes onReceive run on the main thread,
        // which lets it touch views and call finish.
        registerReceiver(appliedReceiver, filter, Constants.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering is wrapped because it throws if the receiver is not registered. The
        // exception is only printed.
        try {
            unregisterReceiver(appliedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
