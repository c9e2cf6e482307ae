/*
 * Receives the system's device admin callbacks. Each override first calls the superclass and then
 * passes the same context and intent to the matching method of the DeviceAdminManager singleton,
 * so the admin logic lives there and not in this receiver. Among these, only the password-failure
 * path can start the alarm.
 */
package com.privenex.lockeye.logic;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class MyDeviceAdminReceiver extends DeviceAdminReceiver {
    static final String TAG = MyDeviceAdminReceiver.class.getSimpleName();

    @Override
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
        DeviceAdminManager.getInstance().notifyEnabled(context, intent);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        DeviceAdminManager.getInstance().notifyDisabled(context, intent);
    }
    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        super.onPasswordChanged(context, intent);
        DeviceAdminManager.getInstance().notifyPasswordChanged(context, intent);
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        super.onPasswordFailed(context, intent);
        DeviceAdminManager.getInstance().handlePasswordFailed(context, intent);
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
        super.onPasswordSucceeded(context, intent);
        DeviceAdminManager.getInstance().notifyPasswordSucceeded(context, intent);
    }

}
