/*
 * A JobIntentService that handles one alarm per ACTION_START_ALARM work item on its worker thread.
 * It creates an Alarm, counts down the configured delay while updating the notification, then
 * either cancels the alarm or fires it and blocks until it is dismissed or its actions finish.
 * Static flags guarded by lock share state with other classes: stopCurrent, called from the unlock
 * receiver, clears countdownActive and waitingForDismiss, which ends whichever loop is running.
 * resetFlags runs on create and at the end of each work item.
 */
package com.privenex.lockeye.logic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.privenex.lockeye.App;
import com.privenex.lockeye.events.LogUpdatedEvent;
import com.privenex.taflib.helpers.GeneralUtils;
import com.privenex.taflib.helpers.Logger;

import de.greenrobot.event.EventBus;

public class AlarmService extends JobIntentService {

    public static String TAG = AlarmService.class.getSimpleName();

    public static String ACTION_START_ALARM = "com.privenex.lockeye.action.startAlarm";
    public static String ACTION_STOP_ALARM = "com.privenex.lockeye.action.stopAlarm";

    static int workDelayMs = 1000;
    /**
     * Sleep between checks in awaitDismiss.
     */
    static int pollIntervalMs = 500;

    /**
     * countdownActive is true during the delay loop, waitingForDismiss from fireAlarm until
     * stopCurrent or the end of the work item, and working while onHandleWork runs.
     */
    static volatile boolean countdownActive = false;
    static volatile boolean waitingForDismiss = false;
    static volatile boolean working = false;
    static Object lock = new Object();

    Notifier notifier;
    private Context context;


    static void enqueue(Context context, Intent intent) {
        if(intent != null) {
            // 1000 is the job id passed to JobIntentService; a null intent is ignored.
            enqueueWork(context, AlarmService.class, 1000, intent);
        }
    }

    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        notifier = new Notifier(context);
        resetFlags();
    }

    private static void resetFlags() {
        countdownActive = false;
        waitingForDismiss = false;
        working = false;
    }

    public static boolean isWorking() {
        synchronized (lock) {
            return working;
        }
    }

    public static void stopCurrent() {
        Logger.logTagged(TAG, "stopCurrentAlarm");
        synchronized (lock) {
            countdownActive = false;
            waitingForDismiss = false;
        }
    }

    public static boolean isAlarmActive() {
        synchronized (lock) {
            return countdownActive || waitingForDismiss;
        }
    }

    public static boolean isWaitingForDismiss() {
        synchronized (lock) {
            return waitingForDismiss;
        }
    }


    @Override
    protected void onHandleWork(Intent intent) {
        Logger.logTagged(TAG, "onHandleIntent start");
        Logger.logTagged(TAG, "isRunning() " + isWorking());
        if(intent != null)
            Logger.logTagged(TAG, "action " + intent.getAction());

        // DeviceAdminManager reads this through isWorking, so a password failure does not start a
        // second alarm while one runs.
        working = true;

        if (intent != null) {
            try {
                final String action = intent.getAction();
                Logger.logTagged(TAG, "action " + action);

                // A null action throws here and is logged; any other action does nothing.
                if (action.equals(ACTION_START_ALARM)) {
                    if (isAlarmActive()) {
                        stopCurrent();
                    }

                    Alarm alarm = new Alarm(context);
                    prepareAlarm(alarm);

                    // Runs however prepareAlarm ended (cancelled, dismissed or idle), stopping the
                    // tone and releasing the player and receiver.
                    alarm.stopAlarmSound();
                }
            } catch (Exception e) {
                Logger.reportException(e);
            }
        }
        Logger.logTagged(TAG, "onHandleIntent End");

        // Clears the flags so the next work item starts fresh and isWorking reports false.
        resetFlags();
    }


    public void onDestroy() {
        super.onDestroy();
    }


    public void prepareAlarm(Alarm alarm) {
        Logger.logTagged(TAG, "prepareAlarm");

        // The setting is in seconds; for example, 5 gives 5000 ms.
        long delayMs = App.getSettings().getAlarmDelay() * 1000;

        alarm.startPending();
        // A delay of 1 s or less fires at once; with 5 s, the loop shows 5, 4, 3, 2 and 1, with a
        // one-second sleep after each.
        if (delayMs > 1000) {
            synchronized (lock) {
                countdownActive = true;
            }

            while (delayMs > 0) {
                synchronized (lock) {
                    // Checked once per second, so a stop can take up to about a second to be
                    // noticed.
                    if (!countdownActive) break;
                }
                int remainingSeconds = (int) (delayMs / 1000);
                alarm.updateProgress(remainingSeconds);
                delayMs -= 1000;
                GeneralUtils.sleep(1000);
            }

            synchronized (lock) {
                if (!countdownActive) {
                    // cancelled during countdown
                    alarm.cancelAlarm();
                    // Sticky, so a log screen that subscribes later still gets the update.
                    EventBus.getDefault().postSticky(new LogUpdatedEvent());
                    return;
                }
            }

            fireAlarm(alarm);
        } else {
            fireAlarm(alarm);
        }
    }

    void fireAlarm(Alarm alarm) {
        // Set before the alarm sounds, so a dismissal from then on is not overwritten.
        synchronized (lock) {
            waitingForDismiss = true;
        }
        alarm.startAlarming();
        EventBus.getDefault().postSticky(new LogUpdatedEvent());
        awaitDismiss(alarm);
    }

    /**
     * Exits when stopCurrent clears waitingForDismiss or when the alarm turns idle; while a tone
     * plays, only the first can happen.
     */
    void awaitDismiss(Alarm alarm) {
        while (true) {
            synchronized (lock) {
                if (!waitingForDismiss) break;
            }
            if (alarm.isIdle()) break;
            GeneralUtils.sleep(pollIntervalMs);
        }
    }

}
