/*
 * Groups the runtime permissions each feature needs and offers one request method and one check
 * method per group. Requests go to PermissionResultHandler.request with the group array, a
 * rationale string from resources and a fixed request code that differs per group. Checks all
 * funnel into hasPermissions with the application context from App, and a group counts as held
 * only if every permission in it is granted.
 */
package com.privenex.lockeye.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.privenex.lockeye.App;
import com.privenex.lockeye2.R;

public class PermissionUtils
{

    public static final String[] SMS_PERMISSIONS = new String[]{
            Manifest.permission.SEND_SMS};

    public static final String[] CAMERA_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] ACCOUNTS_PERMISSIONS = new String[]{
            Manifest.permission.GET_ACCOUNTS};

    /**
     * WRITE_EXTERNAL_STORAGE appears here and in CAMERA_PERMISSIONS, so granting one group also
     * grants part of the other.
     */
    public static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };



    /**
     * Context is used only to read the rationale string; the outcome reaches the caller through
     * the callback.
     */
    public static void requestLocationPermission(Context context, SimplePermissionCallback callback)
    {
        PermissionResultHandler.request(callback,
                context.getResources().getString(R.string.permission_location_request),
                55005,
                PermissionUtils.LOCATION_PERMISSIONS);
    }


    public static void requestSmsPermission(Context context, SimplePermissionCallback callback)
    {
        PermissionResultHandler.request(callback,
                context.getResources().getString(R.string.permission_sms_request),
                55002,
                PermissionUtils.SMS_PERMISSIONS);
    }

    public static void requestCameraPermission(Context context, SimplePermissionCallback callback)
    {
        PermissionResultHandler.request(callback,
                context.getResources().getString(R.string.permission_camera_request),
                55003,
                PermissionUtils.CAMERA_PERMISSIONS);
    }
    public static void requestAccountsPermission(Context context, SimplePermissionCallback callback)
    {
        PermissionResultHandler.request(callback,
                context.getResources().getString(R.string.permission_accounts_request),
                55004,
                PermissionUtils.ACCOUNTS_PERMISSIONS);
    }


    public static boolean hasLocationPermission()
    {
        return hasPermissions(App.getContext(),PermissionUtils.LOCATION_PERMISSIONS);
    }




    public static boolean hasSmsPermission()
    {
        return hasPermissions(App.getContext(),PermissionUtils.SMS_PERMISSIONS);
    }

    public static boolean hasAccountsPermission()
    {
        return hasPermissions(App.getContext(),PermissionUtils.ACCOUNTS_PERMISSIONS);
    }

    public static boolean hasCameraPermission()
    {
        return hasPermissions(App.getContext(), PermissionUtils.CAMERA_PERMISSIONS);
    }


    /**
     * Below Android M permissions are granted at install, so the method returns true without
     * checking. From M up it returns false at the first permission not granted, and an empty array
     * yields true. For example, with CAMERA granted but READ_EXTERNAL_STORAGE not,
     * hasCameraPermission returns false.
     */
    public static boolean hasPermissions(Context context, String[] permissions)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for(String p : permissions)
            {
                if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
        }
        return true;
    }


}
