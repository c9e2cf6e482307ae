package com.privenex.lockeye.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.privenex.lockeye.util.ThemeUtils;
import com.privenex.lockeye2.R;

public class ProFeatureDialogs {
    public static String getAppName(Context context) {
        return context.getResources().getString(R.string.app_name);
    }

    /**
     * Tells that the feature needs Pro; "Yes" runs onProAccepted, "No" only closes the dialog.
     */
    public static void showProFeatureDialog(Activity activity, final Runnable onProAccepted) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeUtils.getThemeDialogStyle(activity));
        builder.setTitle(getAppName(activity));
        builder.setMessage(activity.getResources().getString(R.string.pro_featureMessage));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onProAccepted.run();
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.create().show();
    }
}
