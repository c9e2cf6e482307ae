/*
 * Static helpers for permission-related system screens: a check and a launcher for notification
 * policy access, and an AlertDialog builder whose positive button runs a supplied action.
 * createEnableDevAdminDialog is createDialog with the device-admin message and a button that asks
 * DeviceAdminManager to request admin rights for the given fragment. Text resources resolve
 * through the application context from App, while the dialog theme comes from the fragment's
 * activity.
 */
package com.privenex.lockeye.permission;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;

import com.privenex.lockeye.App;
import com.privenex.lockeye.logic.DeviceAdminManager;
import com.privenex.lockeye2.R;
import com.privenex.taflib.helpers.ResourceUtils;
import com.privenex.taflib.helpers.ThemeUtils;

public class PermissionDialogs {

    public static String TAG =PermissionDialogs.class.getSimpleName();

    /**
     * Before Android N the check is skipped and access counts as granted.
     */
    public static boolean isNotificationPolicyAccessGranted()
    {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = App.getContext();
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            granted = notificationManager.isNotificationPolicyAccessGranted();
        }

        return granted;
    }
    public static void openNotificationPolicySettings()
    {
        Context context = App.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            // The activity is started from the application context rather than an activity, which
            // is why FLAG_ACTIVITY_NEW_TASK is required.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    public static AppCompatDialog createEnableDevAdminDialog(final Fragment fragment)
    {
        return createDialog(fragment,R.string.perm_msg_enableDevAdmin,R.string.permission_settings,new Runnable() {
            @Override
            public void run() {
                DeviceAdminManager.getInstance().requestAdmin(fragment);
            }
        });
    }

    /**
     * The fragment must be attached, since its activity supplies the theme and the builder's
     * context, and action must be non-null because the button calls it without a check. Only a
     * positive button is set.
     */
    public static AppCompatDialog createDialog(final Fragment fragment, int msgId, int btnStringId, final Runnable action)
    {

        final FragmentActivity activity = fragment.getActivity();

        String title = ResourceUtils.getString(App.getContext(), R.string.app_name);

        String msg = App.getContext().getString(msgId);
        // Resolves the customDialog attribute in the activity's theme to a style resource id.
        int theme = ThemeUtils.getThemeResourceId(activity, R.attr.customDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);

        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(title);
        builder.setMessage(msg);

        builder.setPositiveButton(btnStringId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                action.run();
            }
        });
        return builder.create();
    }
}
