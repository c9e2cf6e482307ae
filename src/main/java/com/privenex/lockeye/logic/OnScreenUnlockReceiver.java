/*
 * On any broadcast it receives, stops the current alarm when LockFeature reports the lock active
 * and the service is waiting for dismissal, which ends AlarmService's dismiss wait.
 */
package com.privenex.lockeye.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privenex.taflib.helpers.Logger;

public class OnScreenUnlockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.log("OnScreenUnlockReceiver" + intent.getAction());
        if(LockFeature.isLockActive() && AlarmService.isWaitingForDismiss()) {
            AlarmService.stopCurrent();
        }
    }
}
