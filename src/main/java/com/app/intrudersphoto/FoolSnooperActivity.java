package com.app.intrudersphoto;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.ixnotix.applock.BaseActivity;
import com.ixnotix.applock.R;

/**
 * Fool snooper: what the lock screen does to someone who enters a wrong pattern, PIN, password,
 * picture or drawing. FOOL_SNOOPER is Constants.ON / Constants.OFF (the settings switch follows
 * it) and FOOL_SNOOPER_MODE says how the snooper is fooled (read by the lock views when
 * FOOL_SNOOPER is ON):
 * MODE_OFF   "0" nothing (the switch is off);
 * MODE_CRASH "1" the "app has stopped" message (stop_mode_message), then the home screen;
 * MODE_HOME  "2" straight to the home screen, as if the app had closed.
 */
public class FoolSnooperActivity extends BaseActivity {

    /**
     * These are the values stored under FOOL_SNOOPER_MODE. They are strings because they are saved
     * with putString.
     */
    public static final String MODE_OFF = "0";
    public static final String MODE_CRASH = "1";
    public static final String MODE_HOME = "2";

    private ImageView snooperSwitch;
    private ImageView crashMark;
    private ImageView homeMark;

    View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The switch's selected state mirrors FOOL_SNOOPER (restoreStates), so this tap flips
            // the saved setting.
            if (snooperSwitch.isSelected()) {
                saveMode(MODE_OFF);
            } else {
                // Turning it on without a choice takes the first mode.
                saveMode(MODE_CRASH);
            }
        }
    };

    View.OnClickListener crashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveMode(MODE_CRASH);
        }
    };

    View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveMode(MODE_HOME);
        }
    };

    /**
     * Both keys are written together so they always agree: MODE_OFF goes with OFF, and any other
     * mode goes with ON. The marks are then redrawn from what was saved.
     */
    private void saveMode(String mode) {
        if (mode.equals(MODE_OFF)) {
            PrefUtils.putString(getActivity2(), PrefKeys.FOOL_SNOOPER, Constants.OFF);
        } else {
            PrefUtils.putString(getActivity2(), PrefKeys.FOOL_SNOOPER, Constants.ON);
        }
        PrefUtils.putString(getActivity2(), PrefKeys.FOOL_SNOOPER_MODE, mode);
        restoreStates();
    }

    private void restoreStates() {
        // The defaults show nothing selected on a first run. A mark is lit only while the switch
        // is on, so a mode left behind with OFF shows no mark.
        boolean on = PrefUtils.getString(getActivity2(), PrefKeys.FOOL_SNOOPER, Constants.OFF).equals(Constants.ON);
        String mode = PrefUtils.getString(getActivity2(), PrefKeys.FOOL_SNOOPER_MODE, MODE_OFF);
        snooperSwitch.setSelected(on);
        crashMark.setSelected(on && mode.equals(MODE_CRASH));
        homeMark.setSelected(on && mode.equals(MODE_HOME));
    }

    private void initViews() {
        LinearLayout switchLayout = (LinearLayout) findViewById(R.id.snooper_switch_layout);
        switchLayout.setOnClickListener(switchClickListener);
        snooperSwitch = (ImageView) findViewById(R.id.snooper_switch);
        snooperSwitch.setOnClickListener(switchClickListener);
        LinearLayout crashLayout = (LinearLayout) findViewById(R.id.snooper_crash_layout);
        crashLayout.setOnClickListener(crashClickListener);
        LinearLayout homeLayout = (LinearLayout) findViewById(R.id.snooper_home_layout);
        homeLayout.setOnClickListener(homeClickListener);
        crashMark = (ImageView) findViewById(R.id.snooper_crash_mark);
        homeMark = (ImageView) findViewById(R.id.snooper_home_mark);

        // All three share one drawable, and the selected state picks its look. restoreStates must
        // run after the fields are set.
        snooperSwitch.setImageDrawable(PrefUtils.getThemeDrawable(getActivity2(), "radioonoff"));
        crashMark.setImageDrawable(PrefUtils.getThemeDrawable(getActivity2(), "radioonoff"));
        homeMark.setImageDrawable(PrefUtils.getThemeDrawable(getActivity2(), "radioonoff"));
        restoreStates();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fool_snooper);
        initViews();
    }
}
