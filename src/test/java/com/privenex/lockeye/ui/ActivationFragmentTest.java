/*
 * Robolectric tests of the activate button on MainActivity's first page, with the
 * DevicePolicyManager shadow holding the admin grant and the app settings holding the lock flag
 * and the uninstall note. setUp clears DeviceAdminManager's static instance before each test, then
 * start builds the activity and runs the main looper. One test goes without admin through the
 * enable dialog, the add-admin request and its result; another starts with admin active and
 * toggles the lock.
 */
package com.privenex.lockeye.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.privenex.lockeye.App;
import com.privenex.lockeye.MainActivity;
import com.privenex.lockeye.logic.DeviceAdminManager;
import com.privenex.lockeye.logic.MyDeviceAdminReceiver;
import com.privenex.lockeye2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/**
 * The activation page, the first page of MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationFragmentTest {

    /**
     * Built the way the page must build it, so it equals both the extra in the admin request and
     * what the shadow marks active.
     */
    private final ComponentName admin = new ComponentName(App.getContext(), MyDeviceAdminReceiver.class);

    @Before
    public void setUp() throws Exception {
        // DeviceAdminManager keeps the device policy service of the first App in the process;
        // each test has an App of its own.
        Field instance = DeviceAdminManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target object is null; afterwards no manager from an earlier
        // test's App remains.
        instance.set(null, null);
    }

    private DevicePolicyManager dpm() {
        return (DevicePolicyManager) App.getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void activateWithoutDeviceAdminAsksForItThroughTheEnableDialog() {
        MainActivity activity = start();
        Button button = (Button) activity.findViewById(R.id.activate);
        assertEquals(activity.getString(R.string.uiActivation_stateInactive), button.getText().toString());

        button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.perm_msg_enableDevAdmin), shadowOf(dialog).getMessage().toString());

        // The positive button is what sends the request read below; until it is tapped nothing is
        // started.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // Asked by the page, so that the result comes back to it.
        assertTrue(request.requestCode > 0xffff);
        // The page's own code stays in the low 16 bits with a fragment index above them, e.g.
        // 65536 + 55001 = 120537 for index one.
        assertEquals(55001, request.requestCode & 0xffff);

        // The user grants it; the page gets the result, and the next tap turns the lock on.
        shadowOf(dpm()).setActiveAdmin(admin);
        // receiveResult goes through the activity, which passes the encoded request code on to the
        // page.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertFalse(App.getSettings().isLockFeatureEnabled());
        button.performClick();
        assertTrue(App.getSettings().isLockFeatureEnabled());
    }

    @Test
    public void withDeviceAdminActivateTurnsTheLockOnAndDeactivateRemovesAdmin() {
        // Admin is active before the activity is built, so the first tap turns the lock on with no
        // dialog.
        shadowOf(dpm()).setActiveAdmin(admin);
        MainActivity activity = start();
        Button button = (Button) activity.findViewById(R.id.activate);

        button.performClick();
        assertTrue(App.getSettings().isLockFeatureEnabled());
        assertEquals(activity.getString(R.string.uiActivation_stateActive), button.getText().toString());

        button.performClick();
        assertFalse(dpm().isAdminActive(admin));
        assertFalse(App.getSettings().isLockFeatureEnabled());
        assertEquals(activity.getString(R.string.uiActivation_stateInactive), button.getText().toString());
    }

    @Test
    public void theUninstallNoteFollowsTheSetting() {
        // With nothing stored the note shows, so an unset uninstallNote counts as true.
        assertEquals(View.VISIBLE, start().findViewById(R.id.uninstall_note).getVisibility());

        // A fresh activity is built after the write, since the visibility is compared straight
        // after setup.
        App.getSettings().putBoolean("uninstallNote", false);
        assertEquals(View.GONE, start().findViewById(R.id.uninstall_note).getVisibility());
    }
}
