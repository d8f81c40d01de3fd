package com.app.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.preferences.Constants;

/**
 * Device admin of the app (it cannot be uninstalled while active). The settings page hears of the
 * change through non_remo_app_receiver with OnOrOff ON or OFF.
 */
public class DeviceAdmin extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
        Intent stateIntent = new Intent("non_remo_app_receiver");
        stateIntent.putExtra("OnOrOff", Constants.ON);
        // Only receivers holding BROADCAST_PERMISSION get the state.
        context.sendBroadcast(stateIntent, Constants.BROADCAST_PERMISSION);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        Intent stateIntent = new Intent("non_remo_app_receiver");
        stateIntent.putExtra("OnOrOff", Constants.OFF);
        // Same action as onEnabled, with OFF, so one receiver handles both changes.
        context.sendBroadcast(stateIntent, Constants.BROADCAST_PERMISSION);
    }
}
