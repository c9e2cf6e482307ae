package com.privenex.lockeye.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.privenex.lockeye.util.ThemeUtils;
import com.privenex.taflib.helpers.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions and hands each result to the callback kept for its request code.
 */
public class PermissionResultHandler {
    public static String TAG = PermissionResultHandler.class.getSimpleName();

    private static final Map<Integer, PermissionCallback> callbacks = new HashMap<>();

    public interface PermissionCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);
        void onPermissionsDenied(int requestCode, List<String> perms);
        Object getActivity();
    }

    public static void request(PermissionCallback callback, String rationale, int requestCode, String... perms) {
        Activity activity = (Activity) callback.getActivity();
        if (activity == null) {
            return;
        }

        if (PermissionUtils.hasPermissions(activity, perms)) {
            callback.onPermissionsGranted(requestCode, Arrays.asList(perms));
        } else {
            Logger.logTagged(TAG, "request " + requestCode + " : " + rationale);
            callbacks.put(requestCode, callback);
            activity.requestPermissions(perms, requestCode);
        }
    }

    /**
     * The settings-or-cancel prompt: the positive button opens the app's page in the system
     * settings, where the permissions can be granted by hand.
     */
    public static void request(PermissionCallback callback, String message, int positiveButton, int negativeButton, List<String> perms) {
        final Activity activity = (Activity) callback.getActivity();
        if (activity == null) {
            return;
        }

        new AlertDialog.Builder(activity, ThemeUtils.getThemeDialogStyle(activity))
                .setMessage(message)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(negativeButton, null).create().show();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = callbacks.remove(requestCode);
        if (callback == null) {
            return;
        }

        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }

        if (!granted.isEmpty()) {
            callback.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callback.onPermissionsDenied(requestCode, denied);
        }
    }
}
