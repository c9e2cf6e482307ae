/*
 * Starts MainActivity under Robolectric and checks where it lands and what its options menu opens.
 * The alarm notification's intent selects page 1 on a fresh start, and also through onNewIntent on
 * an already running activity. Help and permissions open dialogs, and about starts another
 * activity. The switch in the permissions dialog requests and removes the device admin grant.
 * Before each test, the DeviceAdminManager singleton is cleared by reflection.
 */
package com.privenex.lockeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Switch;

import com.privenex.lockeye.logic.DeviceAdminManager;
import com.privenex.lockeye.logic.MyDeviceAdminReceiver;
import com.privenex.lockeye.logic.Notifier;
import com.privenex.lockeye.ui.FragmentWrapperActivity;
import com.privenex.lockeye2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/**
 * MainActivity as the launcher and the alarm notification start it, and its options menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // DeviceAdminManager keeps the device policy service of the first App in the process;
        // each test has an App of its own.
        Field instance = DeviceAdminManager.class.getDeclaredField("instance");
        // The field is private and static: setAccessible opens it, and set takes a null receiver
        // for a static field. Whatever DeviceAdminManager held from an earlier test is dropped
        // before this one runs.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Drains the main looper first, so a page change the activity posted has taken effect before
     * the current item is read.
     */
    private static int page(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
    }

    /**
     * clickMenuItem returns false when no menu item has that id. The latest alert dialog after
     * idling is taken as the one the item opened, and it must be showing.
     */
    private static AlertDialog openFromMenu(MainActivity activity, int id) {
        assertTrue(shadowOf(activity).clickMenuItem(id));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void theAlarmNotificationOpensTheLogPage() throws Exception {
        // Id 11 is both the id of the notification shown and the one read back. The content
        // intent's saved intent is what a tap on the notification would deliver.
        new Notifier(App.getContext()).showAlarmNotification(11);
        NotificationManager manager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = shadowOf(shadowOf(manager).getNotification(11).contentIntent).getSavedIntent();

        // A cold start with that intent lands on page 1, the log page.
        assertEquals(1, page(Robolectric.buildActivity(MainActivity.class, intent).setup().get()));

        // A launcher start stays on page 0 until the same intent arrives through newIntent.
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, page(running.get()));
        running.newIntent(intent);
        assertEquals(1, page(running.get()));
    }

    @Test
    public void helpOpensFromTheMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog help = openFromMenu(activity, R.id.action_help);
        assertEquals(activity.getString(R.string.uiHelp_dialogTitle), shadowOf(help).getTitle().toString());
    }

    @Test
    public void thePermissionsSwitchAsksForOrRemovesDeviceAdmin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = openFromMenu(activity, R.id.action_permissions);
        assertEquals(activity.getString(R.string.perm_title_permissions), shadowOf(dialog).getTitle().toString());
        Switch adminSwitch = (Switch) dialog.findViewById(R.id.perm1_switcher);
        assertFalse(adminSwitch.isChecked());

        // Checking the switch starts the system screen that adds a device admin, for a result.
        adminSwitch.setChecked(true);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());

        // Marking the receiver active in the shadow policy manager gives the switch an admin to
        // remove, and unchecking the switch must deactivate it.
        ComponentName admin = new ComponentName(activity, MyDeviceAdminReceiver.class);
        DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(admin);
        adminSwitch.setChecked(false);
        assertFalse(dpm.isAdminActive(admin));
    }

    @Test
    public void aboutOpensFromTheMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // About is not a dialog: it starts FragmentWrapperActivity, which is read from the next
        // started intent.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_about));
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentWrapperActivity.class.getName(), about.getComponent().getClassName());
    }
}
