/*
 * Starts MainActivity on the settings page (pager item 2) and works each control as a user would.
 * It then checks the values stored in App.getSettings(), the dialogs shown and the permission
 * requests or settings screens started. Permissions, system features and notification policy
 * access are set on Robolectric shadows, before the start or between steps, to pick the branch
 * under test. Every test uses the same sequence: start, find the control, act on it, drain the
 * main looper, read the result.
 */
package com.privenex.lockeye.actionparams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.privenex.lockeye.App;
import com.privenex.lockeye.MainActivity;
import com.privenex.lockeye2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The settings page as MainActivity shows it (pager item 2): each setting, its dialogs and the
 * permissions it asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that a recreation can be seen: after the activity recreates itself, controller.get()
     * returns the new instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private View page;

    @Test
    public void languageChoiceIsStoredAndRecreatesInGerman() {
        start();
        ((Spinner) page.findViewById(R.id.lang_list)).setSelection(1);
        idle();

        assertEquals("de", App.getSettings().getLanguage());
        assertNotSame(activity, controller.get());
        assertEquals("Ja", controller.get().getString(R.string.yes));
    }

    @Test
    public void cancelPasswordIsStoredWhenTheFieldLosesFocus() {
        start();
        EditText password = page.findViewById(R.id.cancel_pwd);
        password.requestFocus();
        password.setText("4711");
        // Typing alone stores nothing; the value is written only when focus leaves the field.
        assertEquals("", App.getSettings().getCancelPassword());

        password.clearFocus();
        assertEquals("4711", App.getSettings().getCancelPassword());
    }

    @Test
    public void spinnersShowStoredValuesAndStoreNewChoice() {
        // A stored 5 attempts and a stored delay of 30 both show as position 3. Choosing positions
        // 1 and 0 stores 2 and 0, so each spinner maps positions to values through its own list,
        // not to the position number itself.
        App.getSettings().setUnlockAttemptCount(5);
        App.getSettings().setAlarmDelay(30);
        start();
        Spinner attempts = page.findViewById(R.id.unlock_attemp_count);
        Spinner delay = page.findViewById(R.id.alarm_delay);
        assertEquals(3, attempts.getSelectedItemPosition());
        assertEquals(3, delay.getSelectedItemPosition());

        attempts.setSelection(1);
        delay.setSelection(0);
        idle();
        assertEquals(2, App.getSettings().getUnlockAttemptCount());
        assertEquals(0, App.getSettings().getAlarmDelay());
    }

    @Test
    public void alarmToneNeedsNotificationPolicyAccess() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without policy access the switch opens the access settings screen, reverts and leaves
        // the tone off. Once access is granted, the same switch stores the tone as on.
        shadowOf(nm).setNotificationPolicyAccessGranted(false);
        start();
        CompoundButton sw = page.findViewById(R.id.activate_alarm_tone);
        sw.setChecked(true);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(sw.isChecked());
        assertFalse(App.getSettings().isAlarmToneEnabled());

        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        sw.setChecked(true);
        assertTrue(App.getSettings().isAlarmToneEnabled());
    }

    @Test
    public void toneDialogShowsStoredTonePlaysNewChoiceAndStoresItOnOk() {
        // Every data source gets media info with a 1000 ms duration and no preparation delay, so
        // preparing a tone succeeds. The create listener captures the player the dialog makes.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        App.getSettings().setAlarmTone("alarm2");
        start();
        page.findViewById(R.id.tone_params).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner tones = dialog.findViewById(R.id.tone_list);
        // The stored alarm2 shows as position 1, and nothing plays when the dialog opens.
        assertEquals(1, tones.getSelectedItemPosition());
        assertFalse(player[0].isPlaying());

        // Picking position 0 plays that tone at once, but it is stored, as alarm1, only when OK is
        // pressed.
        tones.setSelection(0);
        idle();
        assertTrue(player[0].isPlaying());
        assertEquals("alarm2", App.getSettings().getAlarmTone());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("alarm1", App.getSettings().getAlarmTone());
    }

    @Test
    public void smsAndEmailSwitchesWithoutPermissionAskForItAndTurnBackOff() {
        start();
        assertAsks(R.id.send_sms, 55002, Manifest.permission.SEND_SMS);
        assertAsks(R.id.send_email, 55004, Manifest.permission.GET_ACCOUNTS);
    }

    @Test
    public void smsSwitchWithoutTelephonyShowsTheError() {
        // SEND_SMS is granted, but the device reports no telephony feature.
        CompoundButton sw = turnOnSms(false);

        assertEquals(app.getString(R.string.msg_error_smsNotSupported), latestMessage());
        assertFalse(sw.isChecked());
        assertFalse(App.getSettings().isSendSmsEnabled());
    }

    @Test
    public void smsDialogStoresOnlyAValidNumberAndTheSwitchFollows() {
        CompoundButton sw = turnOnSms(true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText number = dialog.findViewById(R.id.phone_number);

        // An invalid number keeps the dialog open with an error. A valid number with a plus sign
        // and spaces is stored exactly as typed and turns SMS on.
        number.setText("abc");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.msg_error_invalidPhoneNumber), number.getError().toString());

        number.setText("+49 170 1234567");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("+49 170 1234567", App.getSettings().getPhoneNumber());
        assertTrue(App.getSettings().isSendSmsEnabled());
        assertTrue(sw.isChecked());

        // Reopening through sms_params shows the stored number filled in.
        page.findViewById(R.id.sms_params).performClick();
        idle();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        assertEquals("+49 170 1234567",
                ((EditText) settings.findViewById(R.id.phone_number)).getText().toString());
    }

    @Test
    public void takePictureNeedsACameraAndPermission() {
        PackageManager pm = app.getPackageManager();
        // With no camera, the switch shows the error and reverts. With a camera but no permission,
        // it asks for CAMERA under 55003. Once CAMERA and both storage permissions are granted, it
        // stores the option.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        start();
        CompoundButton sw = page.findViewById(R.id.take_picture);
        sw.setChecked(true);
        idle();
        assertEquals(app.getString(R.string.msg_error_cameraNotFound), latestMessage());
        assertFalse(sw.isChecked());

        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        assertAsks(R.id.take_picture, 55003, Manifest.permission.CAMERA);
        assertFalse(App.getSettings().isTakePictureEnabled());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sw.setChecked(true);
        assertTrue(App.getSettings().isTakePictureEnabled());
    }

    @Test
    public void deniedPermissionBringsTheSettingsPrompt() {
        start();
        ((CompoundButton) page.findViewById(R.id.send_sms)).setChecked(true);
        // The denial is passed straight to the activity. Started activities are then cleared, so
        // the next one read is the one the prompt's OK button starts.
        activity.onRequestPermissionsResult(55002, new String[]{Manifest.permission.SEND_SMS},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        shadowOf(activity).clearNextStartedActivities();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_sms_request), latestMessage());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The details screen opens for this app: the package name is the scheme-specific part of
        // the intent's data URI.
        assertEquals(app.getPackageName(), intent.getData().getSchemeSpecificPart());
    }

    /**
     * Keeps the controller as well as the activity, then selects pager item 2 and keeps the view
     * of the settings page.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(2, false);
        idle();
        page = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
    }

    /**
     * Grants SEND_SMS and sets the telephony feature before the activity starts, then turns the
     * SMS switch on and drains the looper. Either the error dialog or the number dialog follows.
     */
    private CompoundButton turnOnSms(boolean telephony) {
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, telephony);
        start();
        CompoundButton sw = page.findViewById(R.id.send_sms);
        sw.setChecked(true);
        idle();
        return sw;
    }

    /**
     * Checks only the first permission of the last request, and that the switch is off again.
     */
    private void assertAsks(int switchId, int requestCode, String permission) {
        CompoundButton sw = page.findViewById(switchId);
        sw.setChecked(true);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertEquals(permission, request.requestedPermissions[0]);
        assertFalse(sw.isChecked());
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
