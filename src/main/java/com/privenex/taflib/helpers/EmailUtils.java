package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class EmailUtils {
    public static String TAG = EmailUtils.class.getSimpleName();

    public static void sendEmail(Context context, String address, String subject) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // The caller may hold only the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.reportException(e);
        }
    }
}
