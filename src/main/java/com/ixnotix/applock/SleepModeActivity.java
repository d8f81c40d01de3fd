/*
 * Lets the user switch sleep mode on or off and choose its start and end times, all kept in
 * preferences through PrefUtils. onCreate loads the stored switch state and times into the views,
 * and refreshViews applies the theme colours and drawables. Each time view's tag holds the chosen
 * "HH:mm" value. The picker dialog writes that tag, and the save handler parses it into
 * milliseconds, checks the span, stores the times, turns the mode on and schedules
 * SleepModeAlarmService. Turning the switch off instead clears the active flag and starts or
 * reloads AppLockService when locking is enabled.
 */
package com.ixnotix.applock;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.MaterialDialog;
import com.app.preferences.Constants;
import com.app.preferences.AppLog;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.app.receiver.AppLockService;
import com.app.receiver.SleepModeAlarmService;

import java.util.Calendar;

/**
 * Every preference, service and dialog call takes its context from getActivity2(), which comes
 * from BaseActivity.
 */
public class SleepModeActivity extends BaseActivity {

    /**
     * Each time view holds the chosen time twice: as text for display and as an "HH:mm" tag that
     * getFromTimeMillis and getToTimeMillis parse.
     */
    private TextView toTimeView;
    private TextView fromTimeView;
    private ImageView fromTimeIcon;
    private ImageView sleepModeToggle;
    private TextView saveButton;
    private ImageView toTimeIcon;
    private LinearLayout containerLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_mode);
        fromTimeIcon = (ImageView) findViewById(R.id.acivity_sleep_mode_from_time_img);
        fromTimeIcon.setOnClickListener(fromTimeClickListener);
        sleepModeToggle = (ImageView) findViewById(R.id.sleep_mode_title_header_img_on_of);
        // The toggle's selected state mirrors SLEEP_MODE, and a missing value counts as off.
        if (PrefUtils.getString(getActivity2(), PrefKeys.SLEEP_MODE, Constants.OFF).equals(Constants.OFF)) {
            sleepModeToggle.setSelected(false);
        } else {
            sleepModeToggle.setSelected(true);
        }
        sleepModeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching off also clears SLEEP_MODE_ACTIVE. When locking is enabled, the lock
                // service is started if it is not running, or told to reload its settings if it
                // is.
                if (sleepModeToggle.isSelected()) {
                    sleepModeToggle.setSelected(false);
                    PrefUtils.putString(getActivity2(), PrefKeys.SLEEP_MODE, Constants.OFF);
                    PrefUtils.putBoolean(getActivity2(), PrefKeys.SLEEP_MODE_ACTIVE, false);
                    if (PrefUtils.isLockEnabled(getActivity2())) {
                        if (!PrefUtils.isServiceRunning(getActivity2(), AppLockService.class)) {
                            getActivity2().startService(new Intent(getActivity2(), AppLockService.class));
                        } else {
                            AppLockService.reloadSettings();
                        }
                    }
                } else {
                    // Switching on reuses whatever from and to times are already stored; only the
                    // mode value and the alarm change here.
                    sleepModeToggle.setSelected(true);
                    PrefUtils.putString(getActivity2(), PrefKeys.SLEEP_MODE, Constants.ON);
                    new SleepModeAlarmService().scheduleAlarm(getActivity2(), true);
                }
            }
        });

        toTimeIcon = (ImageView) findViewById(R.id.acivity_sleep_mode_to_time_img);
        toTimeIcon.setOnClickListener(toTimeClickListener);
        fromTimeView = (TextView) findViewById(R.id.activity_sleep_mode_from_time);
        fromTimeView.setOnClickListener(fromTimeClickListener);
        // An empty stored string means no time was chosen yet, so the view keeps its layout text
        // and tag.
        if (!PrefUtils.getString(getActivity2(), PrefKeys.SLEEP_MODE_FROM_TIME, "").equals("")) {
            fromTimeView.setText(PrefUtils.getString(getActivity2(), PrefKeys.SLEEP_MODE_FROM_TIME, ""));
            fromTimeView.setTag(PrefUtils.getString(getActivity2(), PrefKeys.SLEEP_MODE_FROM_TIME, ""));
        }

        toTimeView = (TextView) findViewById(R.id.activity_sleep_mode_to_time);
        toTimeView.setOnClickListener(toTimeClickListener);
        if (!PrefUtils.getString(getActivity2(), PrefKeys.SLEEP_MODE_TO_TIME, "").equals("")) {
            toTimeView.setText(PrefUtils.getString(getActivity2(), PrefKeys.SLEEP_MODE_TO_TIME, ""));
            toTimeView.setTag(PrefUtils.getString(getActivity2(), PrefKeys.SLEEP_MODE_TO_TIME, ""));
        }
        saveButton = (TextView) findViewById(R.id.activity_make_pattern_next);
        saveButton.setOnClickListener(saveClickListener);


        containerLayout = (LinearLayout) findViewById(R.id.sleep_mode_container);
        // This runs last, after every view lookup, because it uses sleepModeToggle without a null
        // check.
        refreshViews();
    }

    /**
     * Applies the theme's background colour and drawables, looked up by name through PrefUtils. It
     * then resyncs the toggle's selected state with SLEEP_MODE, using the same rule as onCreate,
     * where a missing value counts as off.
     */
    private void refreshViews() {
        if (saveButton != null)
            saveButton.setBackgroundColor(PrefUtils.getThemeColor(getActivity2(), "bg_theme"));
        if (containerLayout != null)
            containerLayout.setBackgroundColor(PrefUtils.getThemeColor(getActivity2(), "bg_theme"));
        sleepModeToggle.setImageDrawable(PrefUtils.getThemeDrawable(getActivity2(), "timelockonoff"));
        if(fromTimeIcon!=null)
            fromTimeIcon.setImageDrawable(PrefUtils.getThemeDrawable(getActivity2(), "set_time"));
        if(toTimeIcon!=null)
            toTimeIcon.setImageDrawable(PrefUtils.getThemeDrawable(getActivity2(), "set_time"));
        if (PrefUtils.getString(getActivity2(), PrefKeys.SLEEP_MODE, Constants.OFF).equals(Constants.OFF)) {
            sleepModeToggle.setSelected(false);
        } else {
            sleepModeToggle.setSelected(true);
        }

    }

    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both values are built the same way from the current moment, so their difference
            // reflects only the two clock times. A negative result means the period crosses
            // midnight.
            long fromMillis = getFromTimeMillis();
            long toMillis = getToTimeMillis();
            AppLog.log("diffInHour", "diff " + (toMillis - fromMillis));
            float diffInHour = ((float) (toMillis - fromMillis)) / (1000 * 60 * 60);
            AppLog.log("diffInHour", "diffInHour " + diffInHour + " From_MilliSecond " + fromMillis + " To_MilliSecond " + toMillis);
            // Example: from 22:00 to 06:00 gives -16 hours, which becomes 8 and saves directly.
            // From 06:00 to 22:00 gives 16, which needs confirmation below.
            if (diffInHour < 0) {
                diffInHour = 24 + diffInHour;
            }
            AppLog.log("diffInHour", "diffInHour " + diffInHour + " From_MilliSecond " + fromMillis + " To_MilliSecond " + toMillis);
            // A span longer than 12 hours has to be confirmed first
            if (diffInHour > 12) {
                new MaterialDialog.Builder(PrefUtils.getThemedContext(getActivity2()))
                        .title(getString(R.string.sleep_mode_time_alert_star_end_title)).content(getString(R.string.sleep_mode_time_alert_star_end_msg))
                        .positiveText(R.string.ok).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        try {
                            AppLog.log("OkClick", "From " + fromTimeView.getText().toString().trim());
                            AppLog.log("OkClick", "To " + toTimeView.getText().toString().trim());
                            // The text is stored rather than the tag. The two hold the same string
                            // whenever the value came from preferences or the picker.
                            PrefUtils.putString(getActivity2(), PrefKeys.SLEEP_MODE_FROM_TIME, fromTimeView.getText().toString().trim());
                            PrefUtils.putString(getActivity2(), PrefKeys.SLEEP_MODE_TO_TIME, toTimeView.getText().toString().trim());
                            PrefUtils.putString(getActivity2(), PrefKeys.SLEEP_MODE, Constants.ON);
                            new SleepModeAlarmService().scheduleAlarm(getActivity2(), true);
                            finish();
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
            } else if (diffInHour == 0) {
                // Reached only when both times are identical. The dialog just informs the user:
                // nothing is saved and the screen stays open.
                new MaterialDialog.Builder(PrefUtils.getThemedContext(getActivity2()))
                        .title(getString(R.string.sleep_mode_time_alert_same_msg_title)).content(getString(R.string.sleep_mode_time_alert_same_msg))
                        .positiveText(R.string.close).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).build().show();
            } else {
                // Spans above zero and up to 12 hours save without asking. The writes are the same
                // as on the confirmed path, then the alarm is scheduled and the screen closes.
                AppLog.log("OkClick", "From " + fromTimeView.getText().toString().trim());
                AppLog.log("OkClick", "To " + toTimeView.getText().toString().trim());
                PrefUtils.putString(getActivity2(), PrefKeys.SLEEP_MODE_FROM_TIME, fromTimeView.getText().toString().trim());
                PrefUtils.putString(getActivity2(), PrefKeys.SLEEP_MODE_TO_TIME, toTimeView.getText().toString().trim());
                PrefUtils.putString(getActivity2(), PrefKeys.SLEEP_MODE, Constants.ON);
                new SleepModeAlarmService().scheduleAlarm(getActivity2(), true);
                finish();
            }
        }
    };
    View.OnClickListener toTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogFragment newFragment = new TimePickerFragment();
            Bundle  bundle = new Bundle();
            // The "From" argument tells onTimeSet which view to fill. Any value other than "From",
            // here "To", selects the to-time view.
            bundle.putString("From","To");
            newFragment.setArguments(bundle);
            newFragment.show(getFragmentManager(), "TimePicker");
        }
    };
    View.OnClickListener fromTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogFragment newFragment = new TimePickerFragment();
            Bundle  bundle = new Bundle();
            bundle.putString("From","From");
            newFragment.setArguments(bundle);
            newFragment.show(getFragmentManager(), "TimePicker");
        }
    };


    /**
     * It is a static nested class so the framework can recreate it. It reaches the host's views by
     * id through getActivity() instead of holding references to them.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            // The picker opens on the current time in 24-hour mode, so hourOfDay arrives as 0 to
            // 23.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,true);
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            String hour = hourOfDay+"";
            String minu = minute+"";
            // Pads each part to two digits, so 7 and 5 become "07:05". This matches the "HH:mm"
            // form that the millisecond helpers split on the colon.
            if(Integer.parseInt(hour)<10)
            {
                hour = "0"+hour;
            }
            if(Integer.parseInt(minu)<10)
            {
                minu = "0"+minu;
            }
            // The comparison ignores case, and only "From" picks the from-time view.
            if(getArguments().getString("From").equalsIgnoreCase("From"))
            {
                // Both text and tag are set, because save parses the tag but stores the text.
                TextView fromTimeView = (TextView) getActivity().findViewById(R.id.activity_sleep_mode_from_time);
                fromTimeView.setText(hour + ":" + minu);
                fromTimeView.setTag(hour + ":" + minu);
            }
            else
            {
                TextView toTimeView = (TextView) getActivity().findViewById(R.id.activity_sleep_mode_to_time);
                toTimeView.setText(hour + ":" + minu);
                toTimeView.setTag(hour + ":" + minu);
            }
        }
    }

    /**
     * Starts from the current instant, replaces the hour and minute with the two integers split
     * from the tag, and zeroes seconds and milliseconds. The tag must be an "H:M" string with
     * numeric parts on both sides of the colon.
     */
    private long getFromTimeMillis() {
        Calendar when = Calendar.getInstance();

        String fromTime = (String) fromTimeView.getTag();
        String split[] = fromTime.split(":");

        int hr = Integer.parseInt(split[0]);
        int min = Integer.parseInt(split[1]);

        when.set(Calendar.HOUR, hr);
        when.set(Calendar.MINUTE, min);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        return when.getTimeInMillis();
    }

    /**
     * Built the same way as getFromTimeMillis but reads the to-time view's tag. Setting identical
     * calendar fields on both keeps the two results directly comparable in the save handler.
     */
    private long getToTimeMillis() {
        Calendar when = Calendar.getInstance();

        String toTime = (String) toTimeView.getTag();
        String split[] = toTime.split(":");

        int hr = Integer.parseInt(split[0]);
        int min = Integer.parseInt(split[1]);

        when.set(Calendar.HOUR, hr);
        when.set(Calendar.MINUTE, min);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        return when.getTimeInMillis();
    }




}
