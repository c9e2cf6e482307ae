/*
 * Permission callback that runs an action once all of its permissions are granted and, on denial,
 * requests again through PermissionResultHandler with settings and cancel buttons. The activity is
 * held weakly, so a pending callback does not keep it from being collected.
 */
package com.privenex.lockeye.permission;

import android.app.Activity;

import com.privenex.lockeye2.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class SimplePermissionCallback implements PermissionResultHandler.PermissionCallback 
{
    WeakReference<Object> activityRef;
    String[] permissions;
    int requestCode;
    String message;
    Runnable grantedAction;
    
    public SimplePermissionCallback(Activity activity,
                                    String[] permissions,
                                    int requestCode,
                                    String message,
                                    Runnable action)
    {
        activityRef= new WeakReference<Object>(activity);
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.message = message;
        this.grantedAction = action;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Runs the action only if the granted list covers every permission this callback asked
        // for; a partial grant does nothing.
        if (perms.containsAll(Arrays.asList(permissions))) {
            if (grantedAction!=null)
                grantedAction.run();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        PermissionResultHandler.request(this,message,
                R.string.permission_settings,
                R.string.action_cancel,
                Arrays.asList(permissions));

    }

    @Override
    public Object getActivity() {
        // Returns null once the activity has been garbage-collected.
        return activityRef.get();
    }
}
