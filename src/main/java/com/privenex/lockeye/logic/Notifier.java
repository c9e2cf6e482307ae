/*
 * Posts and updates the alarm notification. createNotification takes a new id and posts it,
 * updateNotification reposts it with the remaining seconds, and showAlarmNotification reposts it
 * in the alarm style. All three go through buildNotification, which on Android O and later creates
 * the low-importance channel, picks the text and tint from the state, and adds a tap intent that
 * opens the log tab plus a cancel action. Reposting under the same id replaces the shown
 * notification.
 */
package com.privenex.lockeye.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.privenex.lockeye.App;
import com.privenex.lockeye.MainActivity;
import com.privenex.lockeye.log.LogFragment;
import com.privenex.lockeye.util.StatusBarColor;
import com.privenex.lockeye.util.ThemeUtils;
import com.privenex.lockeye2.R;
import com.privenex.taflib.helpers.Logger;

public class Notifier {
    public static String TAG = Notifier.class.getSimpleName();

    Context context;
    static int idOffset = 1000;
    /**
     * Static, so the counter is shared by all instances; each constructor resets it to 10, so the
     * first id after that is 11.
     */
    static int notificationId;


    public Notifier(Context context) {
        this.context = context.getApplicationContext();
        notificationId = 10;
        init();
    }

    private void init(){
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createChannel() {
        Context context = App.getContext();
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(
                Context.NOTIFICATION_SERVICE
        );

        String channelName = context.getResources().getString(R.string.app_name);

        // Creating a channel whose id already exists only updates its name, so this runs on every
        // build.
        NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", channelName, NotificationManager.IMPORTANCE_MIN);

        notificationChannel.setShowBadge(false);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        notificationManager.createNotificationChannel(notificationChannel);
    }


    public int createNotification(){
        int notificationId = nextId();
        // -1 seconds falls into the seconds <= 0 branch, so the first post has empty text and the
        // alarm color.
        buildNotification(notificationId,-1, false);
        return notificationId;
    }

    public void updateNotification(int notificationId, int seconds){
        buildNotification(notificationId, seconds, false);
    }


    public void showAlarmNotification(int notificationId){
        buildNotification(notificationId, 0, true);
    }


    private int buildNotification(int notificationId, int seconds, boolean alarm){
        try {


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannel();
            }


            String title = context.getResources().getString(R.string.notifAlarm_title);
            String msg = "";

            int alarmColor = com.privenex.taflib.helpers.ThemeUtils.getThemeColor(ThemeUtils.createThemedContext(context), R.attr.tintLogAlarm);
            int countdownColor = com.privenex.taflib.helpers.ThemeUtils.getThemeColor(ThemeUtils.createThemedContext(context), R.attr.tintLogAlarmCancelled);

            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra(MainActivity.EXTRA_TAB, LogFragment.TAG);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, idOffset + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_channel_01")
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.drawable.ic_log_alarm)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setAutoCancel(true)
            ;
            // For example, 5 seconds gives the tick message with 5 and the countdown color, while
            // 0, a negative value or the alarm style gives empty text and the alarm color.
            if (alarm || seconds <= 0) {
                msg = "";
                builder.setContentText(msg);
                builder.setColor(alarmColor);
            } else {
                msg = context.getResources().getString(R.string.notifAlarm_tickMessage, seconds);
                builder.setContentText(msg);
                builder.setColor(countdownColor);
            }

            int actionIcon = StatusBarColor.isStatusBarDark(context)? R.drawable.ic_notif_cancel_alarm_dark : R.drawable.ic_notif_cancel_alarm_light;

            intent = new Intent(context, MainActivity.class);
            // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous action intent and makes
            // a new one on each build.
            PendingIntent actionPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String actionTitle = context.getResources().getString(R.string.notifAlarm_cancel);
            builder.addAction(actionIcon, actionTitle, actionPendingIntent);

            Notification notification = builder.build();


            NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notifManager.notify(notificationId, notification);
        }
        catch (Exception e){
            Logger.reportException(e);
        }

        return notificationId;
    }



    /**
     * Synchronized so concurrent callers never get the same id.
     */
    private synchronized int nextId() {
        notificationId++;
        return notificationId;
    }
}
