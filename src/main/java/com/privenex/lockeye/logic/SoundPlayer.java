/*
 * Plays bundled alarm tones through a MediaPlayer owned by each instance. setup creates the
 * player, starts a handler thread and registers a volume-change receiver, and teardown stops and
 * releases the player, unregisters the receiver and stops the thread. While the receiver is
 * registered, each volume change pushes the music stream back to its maximum when
 * notification-policy access is granted. playSelectedTone loops the tone chosen in settings, while
 * playTone plays a named tone once; playFromAsset logs and returns when setup has not run.
 */
package com.privenex.lockeye.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.privenex.lockeye.App;
import com.privenex.lockeye.permission.PermissionDialogs;
import com.privenex.taflib.helpers.Logger;

public class SoundPlayer {

    public static String TAG = SoundPlayer.class.getSimpleName();

    HandlerThread toneThread;
    Handler toneHandler;

    MediaPlayer player = null;
    /**
     * Also serves as the setup flag that isSetup reads.
     */
    boolean  receiverRegistered = false;
    Context context;
    static String ALARM1_FILE = "alarm1.mp3";
    static String ALARM2_FILE = "alarm2.mp3";
    VolumeChangedReceiver volumeReceiver = new VolumeChangedReceiver();

    public SoundPlayer(Context context){
        this.context = context.getApplicationContext();
    }

    synchronized public void setup() {
        // The guard makes a repeated setup a no-op.
        if (!receiverRegistered) {
            player = new MediaPlayer();
            startToneThread();

            IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            context.registerReceiver(volumeReceiver, filter);
            receiverRegistered = true;
        }
    }

    synchronized public boolean isSetup() {
        return receiverRegistered;
    }


    /**
     * The player is null afterwards, so setup must run again before any tone plays.
     */
    synchronized public void teardown() {
        if(player != null) {
            if (player.isPlaying()) {
                player.stop();
            }

            player.release();
            player = null;
        }

        context.unregisterReceiver(volumeReceiver);
        stopToneThread();
        receiverRegistered = false;
    }


    public void playTone(String tone) {
        if (player.isPlaying()) {
            stopPlayback();
        }

        // Names other than "alarm1" and "alarm2" play nothing.
        if (tone.equals("alarm1")){
            playFromAsset(ALARM1_FILE, true);

        } else if (tone.equals("alarm2")){
            playFromAsset(ALARM2_FILE, true);
        }
    }

    public void playSelectedTone(){
        String tone = App.getSettings().getAlarmTone();
        Logger.logTagged(TAG, "tone : " + tone);
        if (tone.equals("alarm1")){
            playFromAsset(ALARM1_FILE, false);

        } else if (tone.equals("alarm2")){
            playFromAsset(ALARM2_FILE, false);
        }
    }


    public void stopPlayback() {
        player.stop();
    }



    public void playFromAsset(String file, boolean singlePlayback){
        if (!isSetup()) {
            Logger.logTagged(TAG, "not setup");
            return;
        }

        Logger.logTagged(TAG, "playAlarmFromAsset : " + file);
        try {
            // reset clears any earlier data source so the same player can be loaded again.
            player.reset();
            AssetFileDescriptor descriptor = context.getAssets().openFd(file);
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // The descriptor can be closed once setDataSource returns, because the player keeps
            // its own reference.
            descriptor.close();

            player.prepare();
            // Volume is forced after prepare and before start; singlePlayback false loops the tone
            // at full player volume.
            forceMaxVolume();
            if(!singlePlayback) {
                player.setVolume(1f, 1f);
                player.setLooping(true);
            }
            player.start();
        } catch (Exception e) {
            Logger.reportException(e);
        }

    }

    /**
     * Only STREAM_MUSIC is raised, the stream MediaPlayer uses by default; changing the ringer
     * mode needs notification-policy access, so without it the volume stays unchanged; flag 0
     * shows no volume UI.
     */
    private void forceMaxVolume() {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if(curVolume != maxVolume) {
            if(PermissionDialogs.isNotificationPolicyAccessGranted()){
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
            }

        }

    }
    
    /**
     * forceMaxVolume also fires this receiver, but the stream is then at its maximum, so the
     * volume check stops further changes.
     */
    class VolumeChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logTagged(TAG, "MediaButtonReceiver  onReceive " + intent.getAction());
            forceMaxVolume();
        }
    }




    private void startToneThread() {
        try {
            toneThread = new HandlerThread("");
            toneThread.start();
            toneHandler = new Handler(toneThread.getLooper());
        } catch (Exception e) {
            Logger.reportException(e);
        }
    }

    private void stopToneThread() {
        try {
            if(toneThread != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    toneThread.quitSafely();
                } else {
                    toneThread.quit();
                }
                // join waits for the looper thread to exit after quitSafely has handled its
                // pending messages.
                toneThread.join();
                toneThread = null;
            }


            if(toneHandler != null) {
                toneHandler = null;
            }


        } catch (Exception e) {
            Logger.reportException(e);
        }
    }
}
