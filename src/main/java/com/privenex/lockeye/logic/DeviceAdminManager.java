/*
 * A lazily created singleton that wraps DevicePolicyManager for the MyDeviceAdminReceiver
 * component. It checks, requests and removes device admin, passes receiver callbacks and activity
 * results on to the registered AdminListener objects, and on each failed unlock starts the alarm
 * once the device's failed attempt count reaches the configured limit. The singleton is built from
 * the App context rather than the caller's context.
 */
package com.privenex.lockeye.logic;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.privenex.lockeye.App;
import com.privenex.taflib.helpers.Logger;
import com.privenex.taflib.types.ListenerList;

public class DeviceAdminManager {

    public static String TAG = DeviceAdminManager.class.getSimpleName();
    private static DeviceAdminManager instance = null;

    public static synchronized DeviceAdminManager getInstance(){
        if(instance == null){
            instance = new DeviceAdminManager(App.getContext());
        }
        return instance;
    }

    Context context;
    DevicePolicyManager devicePolicyManager;
    ComponentName adminComponent;
    /**
     * The no-op defaults let a listener override only the callbacks it needs.
     */
    public static class AdminListener {
        public void onEnabled(Context context){}
        public void onDisabled(Context context){}
        public void onResult(Boolean result){}
    }
    ListenerList<AdminListener> listeners;


    public DeviceAdminManager(Context context){
        this.context = context;
        this.devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        this.adminComponent = new ComponentName(context, MyDeviceAdminReceiver.class);
        listeners = new ListenerList<>();
    }


    public boolean isAdminActive() {
        return devicePolicyManager.isAdminActive(adminComponent);
    }


    public void requestAdmin(Fragment fragment) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);

        // 55001 is the request code that handleActivityResult matches, so the fragment has to pass
        // its activity results on to that method.
        fragment.startActivityForResult(intent, 55001);
    }


    public void disableAdmin() {
        Logger.logTagged(TAG,"disableDeviceAdmin");
        if(isAdminActive()) {
            devicePolicyManager.removeActiveAdmin(adminComponent);
        }
    }



    /**
     * Returns false for other request codes so the caller can handle them; listeners get true only
     * for RESULT_OK, so a cancelled dialog gives false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        boolean res = true;
        Logger.logTagged(TAG, "onActivityResult");
        if (requestCode == 55001) {
            if (resultCode == Activity.RESULT_OK) {
                Logger.logTagged(TAG, "REQUEST_ENABLE");
            }
            for (AdminListener listener : listeners) {
                listener.onResult(resultCode == Activity.RESULT_OK);
            }
        }else{
            res = false;
        }
        return res;
    }

    public void notifyEnabled(Context context, Intent intent) {
        for (AdminListener listener : listeners) {
            listener.onEnabled(context);
        }
    }


    public void notifyDisabled(Context context, Intent intent) {
        for (AdminListener listener : listeners) {
            listener.onDisabled(context);
        }
    }


    public void notifyPasswordChanged(Context context, Intent intent) {

    }

    public void handlePasswordFailed(Context context, Intent intent) {
        Logger.logTagged(TAG, "onPasswordFailed");
        try {
            // The attempt count uses >=, so with a limit of 3 the third failure starts the alarm,
            // and later failures do as well whenever no alarm is running; any exception from the
            // policy manager is logged.
            if (!AlarmService.isWorking()
                    && devicePolicyManager.getCurrentFailedPasswordAttempts() >= App.getSettings().getUnlockAttemptCount()) {
                AlarmReceiver.startAlarmService();
            }
        } catch (Exception e) {
            Logger.reportException(e);
        }
    }

    public void notifyPasswordSucceeded(Context context, Intent intent) {

    }

}
