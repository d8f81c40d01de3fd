package com.app.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.preferences.AppLog;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;

import java.util.Calendar;

/**
 * Sleep mode: two daily alarms at the saved SLEEP_MODE_FROM_TIME and SLEEP_MODE_TO_TIME ("HH:mm").
 * The first sets SLEEP_MODE_ACTIVE (the lock service locks nothing), the second clears it.
 */
public class SleepModeAlarmService extends BroadcastReceiver {

    private static final String TAG = SleepModeAlarmService.class.getSimpleName();
    public static final String ACTION_SLEEP_START = "com.app.receiver.SLEEP_START";
    public static final String ACTION_SLEEP_END = "com.app.receiver.SLEEP_END";

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.log(TAG, "onReceive " + intent.getAction());
        if (ACTION_SLEEP_START.equals(intent.getAction())) {
            if (PrefUtils.getString(context, PrefKeys.SLEEP_MODE, Constants.OFF).equals(Constants.ON)) {
                // The lock service skips locking only once reloadSettings below has read this
                // flag.
                PrefUtils.putBoolean(context, PrefKeys.SLEEP_MODE_ACTIVE, true);
            } else {
                // sleep mode was turned off since the alarms were set
                scheduleAlarm(context, false);
            }
        } else if (ACTION_SLEEP_END.equals(intent.getAction())) {
            PrefUtils.putBoolean(context, PrefKeys.SLEEP_MODE_ACTIVE, false);
        }
        // This also locks every unlocked app again, at the start and at the end of sleep mode.
        AppLockService.reloadSettings();
    }

    private static PendingIntent getAlarmIntent(Context context, String action, int requestCode) {
        Intent intent = new Intent(context, SleepModeAlarmService.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The next time of day "HH:mm" from now (today if it has not passed yet, else tomorrow).
     */
    private static long nextTime(String time) {
        // For "22:30" this sets 22 and 30. Text without ":" or digits throws, and scheduleAlarm
        // catches it.
        String[] split = time.split(":");
        Calendar when = Calendar.getInstance();
        when.set(Calendar.HOUR_OF_DAY, Integer.parseInt(split[0]));
        when.set(Calendar.MINUTE, Integer.parseInt(split[1]));
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        // "<=" sends a time equal to now to tomorrow.
        if (when.getTimeInMillis() <= System.currentTimeMillis()) {
            // Adding a day rolls over month and year ends.
            when.add(Calendar.DAY_OF_MONTH, 1);
        }
        return when.getTimeInMillis();
    }

    /**
     * Sets (enable true) the start and end alarms for the saved times, and SLEEP_MODE_ACTIVE for
     * whether now lies inside them; or cancels them (enable false) and clears SLEEP_MODE_ACTIVE.
     */
    public static void scheduleAlarm(Context context, boolean enable) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Separate actions and request codes keep the two PendingIntents apart.
        PendingIntent startIntent = getAlarmIntent(context, ACTION_SLEEP_START, 1);
        PendingIntent endIntent = getAlarmIntent(context, ACTION_SLEEP_END, 2);
        // Cancelled first, so turning sleep mode off or changing the times leaves no old alarms.
        alarmManager.cancel(startIntent);
        alarmManager.cancel(endIntent);
        String fromTime = PrefUtils.getString(context, PrefKeys.SLEEP_MODE_FROM_TIME, "");
        String toTime = PrefUtils.getString(context, PrefKeys.SLEEP_MODE_TO_TIME, "");
        boolean active = false;
        if (enable && fromTime.length() > 0 && toTime.length() > 0) {
            try {
                long startAt = nextTime(fromTime);
                long endAt = nextTime(toTime);
                // Repeating alarms may come late, since the system can batch them.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startAt, AlarmManager.INTERVAL_DAY, startIntent);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, endAt, AlarmManager.INTERVAL_DAY, endIntent);
                // the end coming before the next start means the start has passed: sleep mode is on now
                active = endAt < startAt;
                AppLog.log(TAG, "scheduleAlarm " + fromTime + " - " + toTime + " active " + active);
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }
        // Written in every case. Disabling, missing times or a parse error leave it false.
        PrefUtils.putBoolean(context, PrefKeys.SLEEP_MODE_ACTIVE, active);
        AppLockService.reloadSettings();
    }
}
