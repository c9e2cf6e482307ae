/*
 * Drives the alarm end to end under Robolectric. passwordFailed hands ACTION_PASSWORD_FAILED to
 * MyDeviceAdminReceiver, which sees the failed-attempt count set in FailedAttemptsShadow, and
 * startAlarm builds AlarmService from the intent the receiver starts. setUp resets
 * DeviceAdminManager's singleton, registers the receiver as an active admin, and sets a threshold
 * of three attempts with no delay. It also hooks ShadowMediaPlayer and DataSource, so that every
 * created player is collected and a tone can be compared by its content. The tests watch the
 * notification text, the store, SmsManager and the players through await; tearDown stops the
 * service and waits for its worker before it resets the count.
 */
package com.privenex.lockeye.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.widget.ListView;

import com.privenex.lockeye.App;
import com.privenex.lockeye.MainActivity;
import com.privenex.lockeye.common.Alarm;
import com.privenex.lockeye.config.AppSettings;
import com.privenex.lockeye.config.ConfigHolder;
import com.privenex.lockeye.log.LogFragment;
import com.privenex.lockeye.types.AlarmState;
import com.privenex.lockeye2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The alarm as Android drives it: failed unlocks reach MyDeviceAdminReceiver, which starts
 * AlarmService; its countdown, firing, tone, SMS and dismissal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlarmServiceTest.FailedAttemptsShadow.class)
public class AlarmServiceTest {

    /** Robolectric always answers 0 failed attempts; this answers what the test sets. */
    @Implements(DevicePolicyManager.class)
    public static class FailedAttemptsShadow extends ShadowDevicePolicyManager {
        /**
         * Static, so the shadow instance that Robolectric creates and the test share one value;
         * tearDown puts it back to 0.
         */
        static int failedAttempts;

        @Implementation
        protected int getCurrentFailedPasswordAttempts() {
            return failedAttempts;
        }
    }

    private Application app;
    private AppSettings settings;
    /**
     * A copy-on-write list can be added to from another thread while the test reads it.
     */
    private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        settings = App.getSettings();
        // DeviceAdminManager keeps the first application it met; each test has a new one.
        Field instance = DeviceAdminManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Registers MyDeviceAdminReceiver as an active device admin in the shadow policy manager.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, MyDeviceAdminReceiver.class));
        settings.setLockFeatureEnabled(true);
        // A threshold of three failed attempts and no countdown, unless a test changes these
        // settings.
        settings.setUnlockAttemptCount(3);
        settings.setAlarmDelay(0);

        // Every data source reports a duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Records each MediaPlayer as it is created, so players.get(0) is the first one the alarm
        // made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Names a tone by its first bytes, so that the test sees which asset the player got.
        DataSource.setFileDescriptorTransform(AlarmServiceTest::head);
    }

    @After
    public void tearDown() {
        // Stopping alone does not end the worker thread; the await below waits until it has
        // finished.
        AlarmService.stopCurrent();
        // A worker left running would clear the next test's alarm flags when it ends.
        await(() -> !AlarmService.isWorking());
        // Resets the shared static count so the next test starts from zero failed attempts.
        FailedAttemptsShadow.failedAttempts = 0;
    }

    @Test
    public void failedAttemptsReachingTheCountStartTheAlarm() {
        // Two attempts, below the threshold of three, start no service.
        FailedAttemptsShadow.failedAttempts = 2;
        passwordFailed();
        assertNull(shadowOf(app).getNextStartedService());

        // Reaching exactly the threshold of three starts AlarmService with ACTION_START_ALARM.
        FailedAttemptsShadow.failedAttempts = 3;
        passwordFailed();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        assertEquals(AlarmService.ACTION_START_ALARM, started.getAction());
    }

    @Test
    public void mainActivityComingToTheFrontCancelsTheCountdown() {
        // A delay of 2 gives a countdown whose first notification carries the tick message for 2.
        settings.setAlarmDelay(2);
        // The activity is built before the alarm starts, so its log page already exists and has to
        // reload.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView log = logList(main.get());
        ServiceController<AlarmService> service = startAlarm();
        await(() -> app.getString(R.string.notifAlarm_tickMessage, 2).equals(notificationText()));

        // A failed attempt during the countdown starts no second alarm.
        passwordFailed();
        // startAlarm already consumed the only started service, so null here means the failed
        // attempt started nothing new.
        assertNull(shadowOf(app).getNextStartedService());

        // Pausing and resuming brings MainActivity back to the front.
        main.pause().resume();
        await(() -> shadowOf(service.get()).isStoppedBySelf());
        Alarm record = App.getStore().getAll().get(0);
        assertEquals(AlarmState.CANCELLED, record.getEvent());
        // The log page reloads and shows the cancelled alarm first.
        await(() -> log.getCount() > 0
                && ((ConfigHolder) log.getItemAtPosition(0)).getAlarm().getId() == record.getId()
                && ((ConfigHolder) log.getItemAtPosition(0)).getAlarm().getEvent() == AlarmState.CANCELLED);
    }

    @Test
    public void countdownRunningOutFiresTheAlarmWithoutToneOrSmsToAnInvalidNumber() {
        settings.setAlarmDelay(2);
        settings.setSendSmsEnabled(true);
        settings.setPhoneNumber("not a number");
        ServiceController<AlarmService> service = startAlarm();

        // Collects the notification texts in order, each one only once.
        List<String> texts = new ArrayList<>();
        // With nothing to do, the alarm ends by itself once it has fired.
        await(() -> {
            String text = notificationText();
            // A text is appended only when it differs from the last one, so polls seeing "2", "2",
            // "1", "" give the list "2", "1", "".
            if (text != null && (texts.isEmpty() || !texts.get(texts.size() - 1).equals(text))) {
                texts.add(text);
            }
            return shadowOf(service.get()).isStoppedBySelf();
        });
        String two = app.getString(R.string.notifAlarm_tickMessage, 2);
        // The check starts at the first tick for 2, since earlier texts may come before it; it
        // expects 2, then 1, then empty.
        assertEquals(Arrays.asList(two, app.getString(R.string.notifAlarm_tickMessage, 1), ""),
                texts.subList(texts.indexOf(two), texts.size()));
        assertEquals(AlarmState.ALARM, App.getStore().getAll().get(0).getEvent());
        // No SMS went out to the invalid number.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        // A player was created, but with the tone disabled it never got a data source.
        assertNull(shadowOf(players.get(0)).getDataSource());
    }

    @Test
    public void alarmPlaysToneAndSendsSmsUntilAnUnlock() throws IOException {
        settings.setAlarmToneEnabled(true);
        settings.setAlarmTone("alarm2");
        settings.setSendSmsEnabled(true);
        settings.setPhoneNumber("+49 170 1234567");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The stream starts at volume 1, so the later check shows that the alarm raised it to the
        // maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        ServiceController<AlarmService> service = startAlarm();
        // The SMS goes out after the tone has started.
        await(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);

        assertEquals(AlarmState.ALARM, App.getStore().getAll().get(0).getEvent());
        // The notification's first action is the cancel action, and its pending intent opens
        // MainActivity.
        Notification.Action cancel = notification().actions[0];
        assertEquals(app.getString(R.string.notifAlarm_cancel), cancel.title);
        assertEquals(MainActivity.class.getName(),
                shadowOf(cancel.actionIntent).getSavedIntent().getComponent().getClassName());

        ShadowMediaPlayer tone = shadowOf(players.get(0));
        assertEquals(ShadowMediaPlayer.State.STARTED, tone.getState());
        assertTrue(players.get(0).isLooping());
        assertEquals(1f, tone.getLeftVolume(), 0f);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The asset is passed through the same DataSource conversion, so equality means the player
        // was given the bytes of alarm2.mp3.
        try (AssetFileDescriptor alarm2 = app.getAssets().openFd("alarm2.mp3")) {
            assertEquals(DataSource.toDataSource(alarm2.getFileDescriptor(), alarm2.getStartOffset(), alarm2.getLength()),
                    tone.getDataSource());
        }

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+49 170 1234567", sms.getDestinationAddress());
        assertEquals(app.getString(R.string.uiSettings_action_defaultMsgBody), sms.getText());

        // The tone goes on until the phone is unlocked.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // ACTION_USER_PRESENT stands for the unlock; after it the player reaches END and the
        // service stops itself.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        await(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals(ShadowMediaPlayer.State.END, tone.getState());
    }

    @Test
    public void stoppedToneLeavesTheAlarmIdle() {
        settings.setAlarmToneEnabled(true);
        settings.setAlarmTone("alarm1");
        // Fully qualified because common.Alarm is imported under the same simple name.
        com.privenex.lockeye.logic.Alarm alarm = new com.privenex.lockeye.logic.Alarm(app);
        // Goes from pending to alarming by hand, with no service involved.
        alarm.startPending();
        alarm.startAlarming();
        assertFalse(alarm.isIdle());

        // Stopping the sound alone is enough to bring the alarm back to idle.
        alarm.stopAlarmSound();
        assertTrue(alarm.isIdle());
    }

    private void passwordFailed() {
        // Calls onReceive directly, with no broadcast dispatch in between.
        new MyDeviceAdminReceiver().onReceive(app, new Intent(DeviceAdminReceiver.ACTION_PASSWORD_FAILED));
    }

    /** Failed attempts reach the count; the service runs as Android starts it. */
    private ServiceController<AlarmService> startAlarm() {
        // MainActivity's billing helper binds a service of its own first.
        shadowOf(app).clearStartedServices();
        // Three attempts equal the threshold set in setUp.
        FailedAttemptsShadow.failedAttempts = 3;
        passwordFailed();
        Intent intent = shadowOf(app).getNextStartedService();
        // Runs onCreate, then onStartCommand with flags 0 and start id 1, as Android would start
        // the service.
        return Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
    }

    private Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Returns null when no notification is posted, otherwise the first one.
        return all.isEmpty() ? null : all.get(0);
    }

    private String notificationText() {
        Notification notification = notification();
        // String.valueOf turns a null text extra into the string "null", while a missing
        // notification gives null.
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static ListView logList(MainActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Page 1 of the pager is the log page; the list is taken from that fragment's view.
        LogFragment page = (LogFragment) pager.getAdapter().instantiateItem(pager, 1);
        return (ListView) page.getView().findViewById(R.id.list);
    }

    /**
     * Reads up to 512 bytes from the offset and returns them as a string; a shorter file leaves
     * zeros, and two sources whose first 512 bytes match compare equal.
     */
    private static String head(FileDescriptor fd, long offset) {
        try {
            ByteBuffer bytes = ByteBuffer.allocate(512);
            new FileInputStream(fd).getChannel().read(bytes, offset);
            return Arrays.toString(bytes.array());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Idles the main looper until the condition holds, for at most 20 s. */
    public static void await(BooleanSupplier condition) {
        // The deadline is 20000 ms from the first check.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each idle, so a condition that is never met fails the
            // test.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Turns the interrupt into an AssertionError, since the helper declares no checked
                // exception.
                throw new AssertionError(e);
            }
        }
    }
}
