/*
 * Shows modal messages on an Activity and toasts from any context. The dialog helpers skip
 * activities that are finishing and report any exception from showing through Logger. The toast
 * helpers post to the main thread through AppUtils.runOnUiThread, so they can be called from
 * background threads.
 */
package com.privenex.taflib.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.privenex.taflib.res.StringResources;

public class DialogUtils {
	static String TAG = DialogUtils.class.getSimpleName();

    public static void showMessage(Activity activity, String message){

    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        // A null click listener makes the button simply dismiss the dialog.
        builder.setNeutralButton(StringResources.tafDialog_ok, null);


        try {
        	if(!activity.isFinishing()){
        		AlertDialog dialog = builder.create();
        		dialog.show();
        	}
        } catch (Exception e) {
        	Logger.reportException(e);
        }
    }

    public static void showMessageThen(Activity activity, String message, final Runnable callback){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setNeutralButton(StringResources.tafDialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                (new Handler()).post(callback);
            }
        });
        try {
            if(!activity.isFinishing()){
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } catch (Exception e) {
            Logger.reportException(e);
        }
    }

    public static void showMessageRes(final Context context, int messageId){
        // Resolves the string resource with the given context before posting, then shows it as a
        // long toast.
        showLongToast(context, context.getResources().getString(messageId));
    }

	public static void showLongToast(final Context context, final String message) {
		AppUtils.runOnUiThread(context, new Runnable() {
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		});
	}



	public static void showShortToast(final Context context, final String message) {
		AppUtils.runOnUiThread(context, new Runnable() {
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
