/*
 * Static helpers that show alert dialogs on the main thread. One is a yes/no confirmation that
 * runs a callback on yes; the others are OK-only messages whose title and icon depend on
 * MessageType. Both showing methods post their work to a main-looper Handler, so they can be
 * called from any thread and return before the dialog appears. Exceptions raised while setting up
 * the post are reported through Logger. createDialogBuilder is the shared OK-only builder, themed
 * from the activity's customDialog attribute.
 */
package com.privenex.lockeye.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.privenex.lockeye.dialogs.ProFeatureDialogs;
import com.privenex.lockeye2.R;
import com.privenex.taflib.helpers.Logger;
import com.privenex.taflib.helpers.ThemeUtils;

public class DialogUtils
{



    /**
     * Only ERROR changes the title and icon; INFO, WARNING and SUCCESS all get the app name as
     * title and icon -1.
     */
    enum MessageType
    {
        INFO,WARNING,ERROR,SUCCESS
    }



    public static void  showConfirmDialog(final Activity activity,
                                          final String message,
                                          final Runnable onConfirm)
    {
        try
        {

            // Posting to the main looper lets callers on background threads show UI; the dialog
            // appears later, after this method has returned.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable()
            {
                public void run()
                {
                    final String title = activity.getResources().getString(R.string.msg_confirm_title);

                    int theme = ThemeUtils.getThemeResourceId(activity, R.attr.customDialog);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);
                    builder.setIcon(R.drawable.ic_alert_warning_small);

                    builder.setTitle(title);
                    builder.setMessage(message);
                    // A null listener makes "no" just close the dialog.
                    builder.setNegativeButton(R.string.no, null);


                    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // onConfirm may be null, in which case "yes" only closes the dialog.
                            if (onConfirm != null)
                                onConfirm.run();
                        }
                    };

                    builder.setPositiveButton(R.string.yes, clickListener);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });

        }
        catch(Exception e)
        {
            Logger.reportException(e);
        }

    }

    public static void showErrorDialog(Activity activity,
                                      String message)
    {
        showMessage(MessageType.ERROR, activity, message);
    }


    public static void showMessage(final MessageType msgType,
                                   final Activity activity,
                                   final String message)
    {

        try
        {

            // Stays -1 for every type except ERROR and is passed to setIcon as is.
            int errorIcon = -1;
            // The default title is the app name; for example, WARNING keeps this title and icon
            // -1.
            String title = ProFeatureDialogs.getAppName(activity);
            if (msgType == MessageType.ERROR)
            {
                title = activity.getResources().getString(R.string.msg_error_title);
                errorIcon = R.drawable.ic_alert_error_small;
            }
            // Final copies are needed because title and errorIcon are reassigned, and the
            // anonymous Runnable can capture only final locals.
            final String finalTitle = title;
            final int finalErrorIcon = errorIcon;


            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable()
            {
                public void run()
                {

                    AlertDialog.Builder builder = createDialogBuilder(activity, finalTitle, message, finalErrorIcon);
                    builder.create().show();

                }
            });
        }
        catch(Exception e)
        {
            Logger.reportException(e);
        }

    }


    /**
     * Returns the builder rather than a dialog so callers can add buttons before create(); the OK
     * button has no listener and only closes the dialog.
     */
    public static AlertDialog.Builder createDialogBuilder(Activity activity,
                                                       String title,
                                                       String message,
                                                       int iconId)
    {

        int  theme = ThemeUtils.getThemeResourceId(activity, R.attr.customDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);
        builder.setIcon(iconId);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.tafDialog_ok, null);

        return builder;
    }
}
