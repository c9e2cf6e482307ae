package com.privenex.lockeye.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privenex.lockeye.App;
import com.privenex.taflib.helpers.Logger;

public class AlarmReceiver extends BroadcastReceiver {
    public static String tag = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

    }
    public static void startAlarmService () {
        Logger.logTagged(tag, "startAlarmService");
        Intent alarmService = new Intent(App.getContext(), AlarmService.class);
        alarmService.setAction(AlarmService.ACTION_START_ALARM);

        AlarmService.enqueue(App.getContext(), alarmService);
    }
}
