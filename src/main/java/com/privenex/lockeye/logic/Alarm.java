/*
 * Runs one alarm episode. startPending posts a notification and inserts a store record,
 * updateProgress refreshes the countdown text, and then either cancelAlarm marks the record
 * cancelled or startAlarming switches the notification and record to the alarm state and launches
 * the enabled actions. The camera and location actions run in separate activities that report back
 * through the two ResultReceiver inner classes; their handlers save the results and email them on
 * a worker thread once an account auth token arrives. Four volatile flags track tone, picture,
 * email and location work, and isIdle turns true only when all are clear. alarmId links every
 * later store update to the record made in startPending, so startPending must run first.
 */
package com.privenex.lockeye.logic;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.commonsware.cwac.cam2.CameraActivity;
import com.commonsware.cwac.cam2.Facing;
import com.commonsware.cwac.cam2.FlashMode;
import com.commonsware.cwac.cam2.FocusMode;
import com.commonsware.cwac.cam2.OrientationLockMode;
import com.privenex.lockeye.App;
import com.privenex.lockeye.events.LogUpdatedEvent;
import com.privenex.lockeye.types.AlarmState;
import com.privenex.lockeye.logic.actions.LocationActivity;
import com.privenex.lockeye.logic.actions.MessageActions;
import com.privenex.lockeye.logic.actions.fotor.BitmapSaver;
import com.privenex.lockeye.logic.actions.fotor.FotorActivity;
import com.privenex.lockeye.util.IdGenerator;
import com.privenex.taflib.helpers.Logger;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import de.greenrobot.event.EventBus;

public class Alarm {

    public static String TAG = Alarm.class.getSimpleName();

    Notifier notifier;
    SoundPlayer soundPlayer;
    LocationReceiver locationReceiver;
    TakePictureReceiver pictureReceiver;

    private Context context;
    /**
     * The four flags are set by the action starters and cleared when an action ends or fails; they
     * are volatile because worker threads and receiver callbacks clear them while the service
     * thread polls isIdle.
     */
    private volatile boolean tonePlaying = false;
    private volatile boolean pictureRequested = false;
    private volatile boolean emailSending = false;
    private volatile boolean locationPending = false;
    /**
     * Stays -1 until createAlarmRecord reads the inserted record's id; if the insert fails, later
     * store calls use -1.
     */
    private int alarmId = -1;
    private int startId;
    /**
     * Holds -1 until startPending gets a real id from Notifier; updateProgress and startAlarming
     * repost under this id.
     */
    private int notificationId = -1;


    public Alarm(Context context) {


        this.context = context;
        this.startId = IdGenerator.nextId();

        this.notifier = new Notifier(this.context);

        pictureReceiver = new TakePictureReceiver();
        locationReceiver = new LocationReceiver();
        soundPlayer = new SoundPlayer(this.context);
        // Setup registers a receiver and starts a thread at construction time, so each Alarm needs
        // a later stopAlarmSound, whose finally block runs teardown.
        soundPlayer.setup();

    }

    /**
     * An alarm with no enabled actions is idle at once, which ends the dismiss wait in
     * AlarmService straight away; a playing tone keeps it busy until stopAlarmSound runs.
     */
    public boolean isIdle() {
        return !tonePlaying && !pictureRequested && !emailSending && !locationPending;
    }


    public synchronized void startPending() {
        Logger.logTagged(TAG, "startPendingAlarm");
        try {
            // The notification is created first so its id is ready for updateProgress; the record
            // is inserted in the ALARM state even though the countdown has not ended yet.
            notificationId  = notifier.createNotification();
            createAlarmRecord();
        } catch (Exception e) {
            Logger.reportException(e);
        }
    }


    public void updateProgress(int seconds) {
        Logger.logTagged(TAG, "updatePendingProgress " + seconds);
        try {
            // Exceptions are caught so a notification failure does not break the once-per-second
            // countdown loop that calls this.
            notifier.updateNotification(notificationId, seconds);
        } catch (Exception e) {
            Logger.reportException(e);
        }
    }


    public synchronized void cancelAlarm() {
        try {
            // Targets the record inserted by startPending; if that insert failed, the update goes
            // to id -1.
            App.getStore().updateEvent(alarmId, AlarmState.CANCELLED);
        } catch (Exception e) {
            Logger.reportException(e);
        }

    }


    /**
     * Each action is gated by its own setting; one failing action is logged and does not
     * stop the ones after it.
     */
    public synchronized void startAlarming() {
        Logger.logTagged(TAG, "startAlarming");
        try {
            // Reuses the countdown notification id, so the alarm version replaces the countdown
            // version instead of adding a second notification.
            notifier.showAlarmNotification(notificationId);
            App.getStore().updateEvent(alarmId, AlarmState.ALARM);

            try {
                // Runs before the email paths below, each of which requests a fresh auth token; if
                // it fails, the failure is logged and the actions still run.
                MessageActions.resetAuthToken(context);
            } catch (Exception e) {
                Logger.reportException(e);
            }

            if (App.getSettings().isAlarmToneEnabled()) {
                playTone();
            }

            // SMS is gated by MessageActions.canSendSms rather than by an app setting; no flag
            // tracks it, so isIdle does not wait for it.
            if (MessageActions.canSendSms()) {
                sendSms();
            }

            if (App.getSettings().isTakePictureEnabled()) {
                takePicture();
            }

            if (App.getSettings().isSendLocationEnabled()) {
                requestLocation();
            }

            // The plain email goes out here only when neither photo nor location sending is
            // enabled, because otherwise handlePictureResponse or handleLocation sends it; for
            // example, with photo on and location off, no email goes out here and the picture
            // handler sends one with an attachment.
            if (!App.getSettings().isSendPhotoEnabled() && !App.getSettings().isSendLocationEnabled() && MessageActions.canSendEmail()) {
                sendEmail();
            }

        } catch (Exception e) {
            Logger.reportException(e);
        }
    }


    /**
     * Teardown runs even when no tone played, because setup already ran in the constructor;
     * clearing tonePlaying in finally lets isIdle turn true.
     */
    public synchronized void stopAlarmSound() {
         try {
             if (tonePlaying) {
                soundPlayer.stopPlayback();
             }
        } catch (Exception e) {
            Logger.reportException(e);
        } finally {
             soundPlayer.teardown();
             tonePlaying = false;
        }
    }


    /**
     * The token callback starts a new thread because future.getResult() blocks; locationPending is
     * cleared when that thread ends, or at once when no token request starts.
     */
    private synchronized void handleLocation(final String location) {
        Logger.logTagged(TAG, "onLocationResponse " + location);
        try {
            // When email cannot be sent, the location result is dropped and only the flag is
            // cleared.
            if (MessageActions.canSendEmail())  {
                if (!MessageActions.requestAuthToken(context, new AccountManagerCallback<Bundle>() {
                    public void run(final AccountManagerFuture<Bundle> future) {
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Bundle bundle = future.getResult();
                                    String authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                                    // The token is stored even when it is null, replacing any
                                    // earlier one; the email goes out only when the token is
                                    // non-null.
                                    App.getSettings().setSenderToken(authToken);
                                    if (authToken != null) {
                                        MessageActions.sendEmailWithFile(context, location);
                                    }
                                } catch (Exception e) {
                                    Logger.reportException(e);
                                } finally {
                                    locationPending = false;
                                }
                            }}).start();
                    }
                })) {
                    locationPending = false;
                }

            } else {
                locationPending = false;
            }
        } catch (Exception e) {
            Logger.reportException(e);
            locationPending = false;
        }
    }


    /**
     * First copies the captured picture through BitmapSaver and records its URI on the alarm, then
     * emails it; pictureRequested stays set until the email worker ends or the email path cannot
     * start.
     */
    private synchronized void handlePictureResponse(int resultCode, Bundle resultData) {
        try {
            Logger.logTagged(TAG, "onTakePictureResponse");
            Uri uri = resultData.getParcelable(FotorActivity.KEY_PICTURE_URI);
            // A null URI skips saving, but the email branch still runs; the record's photo path is
            // then the empty string set in createAlarmRecord, so the email goes without an
            // attachment.
            if (uri != null) {
                Logger.logTagged(TAG, "uri " + uri.toString());
                Uri newUri = BitmapSaver.savePicture(new File(uri.getPath()));
                com.privenex.lockeye.common.Alarm alarm  = App.getStore().getAlarm(alarmId);
                alarm.setPhotoPath(newUri.toString());
                App.getStore().update(alarm);
                // Tells log views that the record now has a photo path.
                EventBus.getDefault().post(new LogUpdatedEvent());
            }

            if (MessageActions.canSendEmail())  {
                if (!MessageActions.requestAuthToken(context, new AccountManagerCallback<Bundle>() {
                    public void run(final AccountManagerFuture<Bundle> future) {
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Bundle bundle = future.getResult();
                                    String authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                                    App.getSettings().setSenderToken(authToken);
                                    // With photo sending disabled, the token is still stored but
                                    // no email is sent.
                                    if (authToken != null && App.getSettings().isSendPhotoEnabled()) {

                                        // Reads the record again on the worker thread instead of
                                        // capturing newUri, so the same code covers the case where
                                        // no picture was saved.
                                        com.privenex.lockeye.common.Alarm alarm  = App.getStore().getAlarm(alarmId);
                                        Uri uri = null;
                                        String photoPath = alarm.getPhotoPath();
                                        if(!photoPath.isEmpty()) {
                                            uri = Uri.parse(photoPath);
                                        }

                                        MessageActions.sendEmailWithAttachment(context, uri);

                                    }
                                } catch (Exception e) {
                                    Logger.reportException(e);
                                } finally {
                                    pictureRequested = false;
                                }
                            }}).start();
                    }
                })) {
                    pictureRequested = false;
                }

            } else {
                pictureRequested = false;
            }
        } catch (Exception e) {
            Logger.reportException(e);
            pictureRequested = false;
        }
    }



    /**
     * The record is stamped with the current time, the ALARM state and an empty photo path; its id
     * is read back from the object after the insert.
     */
    private void createAlarmRecord() {
        try {
            Calendar date = GregorianCalendar.getInstance();
            com.privenex.lockeye.common.Alarm alarm = new com.privenex.lockeye.common.Alarm(date, AlarmState.ALARM, "");
            App.getStore().insert(alarm);
            alarmId = alarm.getId();
        }catch (Exception e){
            Logger.reportException(e);
        }
    }


    private void playTone() {
        try {
            // The flag is set before playback and cleared only by stopAlarmSound, even if
            // playSelectedTone throws.
            tonePlaying = true;
            soundPlayer.playSelectedTone();
        } catch (Exception e) {
            Logger.reportException(e);
        }
    }


    @SuppressLint("MissingPermission")
    private void requestLocation() {
        try {
            Logger.logTagged(TAG, "requestLocation");
            locationPending = true;
            Intent intent = new Intent();
            intent.setClass(context, LocationActivity.class);
            // LocationActivity gets the receiver as a parcelable extra and reports through it,
            // which leads to handleLocation; FLAG_ACTIVITY_NEW_TASK is needed because the context
            // is not an Activity.
            intent.putExtra("extraReceiver", locationReceiver);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.reportException(e);
            locationPending = false;
        }
    }


    private void takePicture() {

        try {
            Logger.logTagged(TAG, "takePicture");
            // Set before launch so isIdle stays false until the picture handler finishes; it is
            // cleared again only if the launch throws.
            pictureRequested = true;
            // you'll use a facade for the next couple of steps
            CameraActivity.IntentBuilder facade =
                    new CameraActivity.IntentBuilder(context);

            // Front camera with focus and flash off and no confirm screen, so the capture needs no
            // user input.
            facade.facing(Facing.FRONT);
            facade.focusMode(FocusMode.OFF);
            facade.to(BitmapSaver.getCaptureDestination());
            facade.flashMode(FlashMode.OFF);
            facade.orientationLockMode(OrientationLockMode.DEFAULT);
            facade.quality(50);
            facade.skipConfirm();

            Intent i = facade.build();
            // The builder's intent is retargeted to FotorActivity while keeping the extras the
            // builder set.
            i.setClass(context, FotorActivity.class);
            // FotorActivity reports through this receiver, which leads to handlePictureResponse.
            i.putExtra("extraReceiver", pictureReceiver);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

        } catch (Exception e) {
            Logger.reportException(e);
            pictureRequested = false;
        }
    }


    private void sendSms() {
        try {
            MessageActions.sendSms(context);
        } catch (Exception e) {
            Logger.reportException(e);
        }
    }


    private void sendEmail(){
        try {
            Logger.logTagged(TAG, "sendEmail");
            // Set before the token request; it is cleared in the worker thread's finally block, or
            // at once when the request can't start or throws.
            emailSending = true;
            if (MessageActions.canSendEmail()) {
                if (!MessageActions.requestAuthToken(context, new AccountManagerCallback<Bundle>() {
                    public void run(final AccountManagerFuture<Bundle> future) {
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Bundle bundle = future.getResult();
                                    String authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                                    App.getSettings().setSenderToken(authToken);

                                    if (authToken != null) {
                                        // This email carries no attachment, unlike the photo and
                                        // location paths.
                                        MessageActions.sendEmail(context);
                                    }
                                } catch (Exception e) {
                                    Logger.reportException(e);
                                } finally {
                                    emailSending = false;
                                }
                            }}).start();
                    }
                })) {
                    emailSending = false;
                }
            }
        } catch (Exception e) {
            Logger.reportException(e);
            emailSending = false;
        }
    }


    // Inner Classes -------------------------------------------------------------------------------

    class TakePictureReceiver extends ResultReceiver {
        /**
         * With a null Handler, onReceiveResult runs on whichever thread calls send, not on a
         * looper.
         */
        public TakePictureReceiver() {
            super(null);
        }

        @Override
        synchronized protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The handler is synchronized on the Alarm, so it waits while any other synchronized
            // Alarm method is running.
            Alarm.this.handlePictureResponse(resultCode, resultData);

        }
    }



    class LocationReceiver extends ResultReceiver {
        public LocationReceiver() {
            super(null);
        }

        @Override
        synchronized protected void onReceiveResult(int resultCode, final Bundle resultData) {
            // If the extra is missing, a null location goes to handleLocation.
            handleLocation(resultData.getString(LocationActivity.extraMapPathKey));
        }
    }

}
