/*
 * Keeps the lock service running by waking every minute and starting it when the lock is on and
 * not paused. setAlarm and cancelAlarm build the same PendingIntent through getAlarmIntent, so
 * cancelling finds the alarm that setAlarm registered. A boot broadcast reschedules this alarm
 * and, with sleep mode on, the sleep-mode alarms, then falls through to the same start check as
 * each minute alarm.
 */
package com.app.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.app.preferences.AppLog;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;

/**
 * A repeating alarm that starts the lock service again (if the system stopped it) while the lock is
 * enabled and not paused. After a restart of the device it sets itself and the sleep-mode alarms
 * again.
 */
public class Alarm extends BroadcastReceiver {

    private static final String TAG = Alarm.class.getSimpleName();
    /**
     * Sixty seconds in milliseconds, used as both the first delay and the repeat period.
     */
    private static final long INTERVAL = 60 * 1000L;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.log(TAG, "onReceive " + intent.getAction());
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            setAlarm(context);
            if (PrefUtils.getString(context, PrefKeys.SLEEP_MODE, Constants.OFF).equals(Constants.ON)) {
                SleepModeAlarmService.scheduleAlarm(context, true);
            }
        }
        // Runs for the boot broadcast and for each alarm firing alike.
        if (PrefUtils.isLockEnabled(context) && !PrefUtils.getBoolean(context, PrefKeys.LOCK_PAUSED, false)) {
            try {
                context.startService(new Intent(context, AppLockService.class));
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }
    }

    private static PendingIntent getAlarmIntent(Context context) {
        Intent intent = new Intent(context, Alarm.class);
        // Request code 0 and an intent naming only this class give a matching PendingIntent on
        // each call, which cancelAlarm relies on.
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Elapsed realtime keeps counting through sleep and the alarm wakes the device; calling
        // setAlarm again replaces the earlier alarm for this PendingIntent instead of adding one.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + INTERVAL, INTERVAL, getAlarmIntent(context));
    }

    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmIntent(context));
    }
}
