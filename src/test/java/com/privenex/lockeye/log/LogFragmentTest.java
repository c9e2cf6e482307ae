/*
 * Exercises the log page of MainActivity under Robolectric. Each test seeds the alarm store with
 * insert, then start builds the activity and turns the ViewPager to page 1. waitForRows then polls
 * until the ListView both counts and has laid out the expected rows, after which text, iconColor
 * and contextMenu read or act on a row by its index. setUp must run before any of this: it empties
 * the store and drops EventBus's default instance, so each test's page subscribes to a fresh bus.
 * The tests cover row order and formatting, the photo button, the context menu, clearing, and
 * reloads driven by LogUpdatedEvent.
 */
package com.privenex.lockeye.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privenex.lockeye.App;
import com.privenex.lockeye.MainActivity;
import com.privenex.lockeye.common.Alarm;
import com.privenex.lockeye.events.LogUpdatedEvent;
import com.privenex.lockeye.types.AlarmState;
import com.privenex.lockeye2.R;
import com.privenex.taflib.helpers.GeneralUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;

import de.greenrobot.event.EventBus;

/**
 * The log page of MainActivity, fed by the alarm store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogFragmentTest {

    /**
     * Kept so a test can later drive the lifecycle (pause, stop, restart, resume) of the activity
     * that start built.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Reassigned on every pass of waitForRows, so the row helpers always read the list as of the
     * last wait.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // With the store emptied first, the row count a test waits for is exactly what that test
        // inserted.
        App.getStore().deleteAll();
        // The default bus outlives each test's App: a new one keeps the pages of earlier tests,
        // still subscribed, from taking the events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        // The field is private and static, so it must be made accessible and is set with a null
        // target; the next EventBus.getDefault() then builds a new bus.
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * Stores an alarm built from epoch milliseconds and returns it, so a test can look the record
     * up by getId later.
     */
    private Alarm insert(long time, AlarmState event, String photoPath) {
        Alarm alarm = new Alarm(GeneralUtils.getCalendar(time), event, photoPath);
        App.getStore().insert(alarm);
        return alarm;
    }

    /**
     * Creates an empty file in the app's files directory and returns its file URI string, the form
     * the log keeps as a photo path; createNewFile fails the test if the name already exists, so
     * each test uses its own name.
     */
    private String photo(String name) throws Exception {
        File file = new File(App.getContext().getFilesDir(), name);
        assertTrue(file.createNewFile());
        return Uri.fromFile(file).toString();
    }

    private void start(int rows) throws InterruptedException {
        // setup() takes the activity through create, start and resume, so the pager exists before
        // it is turned.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        waitForRows(rows);
    }

    /** The loader reads the store on a thread of its own. */
    private void waitForRows(int rows) throws InterruptedException {
        // At most 500 passes with a 20 ms sleep each, so the wait gives up after roughly 10 s plus
        // idle time.
        for (int i = 0; i < 500; i++) {
            // Runs the work posted to the main thread, which includes handing the loaded rows to
            // the list.
            shadowOf(Looper.getMainLooper()).idle();
            list = (ListView) activity.findViewById(R.id.list);
            // getCount is the adapter's size, while getChildCount counts the row views that have
            // been laid out; getChildAt in the helpers needs both to match.
            if (list.getCount() == rows && list.getChildCount() == rows) {
                return;
            }
            Thread.sleep(20);
        }
        fail("rows: " + list.getCount());
    }

    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Draws the row's icon into a 48 by 48 ARGB bitmap and returns the centre pixel at (24, 24),
     * so a test can compare the icon's exact colour; the NATIVE graphics mode makes this drawing
     * real.
     */
    private int iconColor(int row, int id) {
        Drawable icon = ((ImageView) list.getChildAt(row).findViewById(id)).getDrawable();
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, 48, 48);
        icon.draw(new Canvas(bitmap));
        return bitmap.getPixel(24, 24);
    }

    /** A long press on a row opens its context menu. */
    private AlertDialog contextMenu(int row) {
        assertTrue(list.getChildAt(row).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Polls for up to 500 passes of 20 ms for the file behind a file URI to disappear, then
     * asserts that it is gone.
     */
    private void waitForFileGone(String uri) throws InterruptedException {
        File file = new File(Uri.parse(uri).getPath());
        for (int i = 0; i < 500 && file.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(file.exists());
    }

    @Test
    public void rowsShowNewestFirstWithDateTimeEventAndIcon() throws Exception {
        // The two fixed instants are inserted older first, so the newer one showing in row 0
        // proves the rows are ordered by time, not by insertion.
        Calendar older = GeneralUtils.getCalendar(1000000000000L);
        Calendar newer = GeneralUtils.getCalendar(1700000000000L);
        insert(older.getTimeInMillis(), AlarmState.CANCELLED, "");
        insert(newer.getTimeInMillis(), AlarmState.ALARM, "");
        start(2);

        assertEquals("Alarm", text(0, R.id.event));
        // Expected date and time strings come from the activity's own formats, so the check holds
        // in any locale.
        assertEquals(DateFormat.getDateFormat(activity).format(newer.getTime()), text(0, R.id.date));
        assertEquals(DateFormat.getTimeFormat(activity).format(newer.getTime()), text(0, R.id.time));
        assertEquals(0xFFE53935, iconColor(0, R.id.alarm_icon));

        assertEquals("Alarm cancelled", text(1, R.id.event));
        assertEquals(DateFormat.getDateFormat(activity).format(older.getTime()), text(1, R.id.date));
        assertEquals(0xFF757575, iconColor(1, R.id.alarm_icon));
    }

    @Test
    public void thePhotoButtonOpensThePhotoAndIsDisabledWithoutOne() throws Exception {
        String photo = photo("a.jpg");
        // The alarm at 1000 ms has no photo and the one at 2000 ms has one, so row 0 has a photo
        // and row 1 has none.
        insert(1000L, AlarmState.ALARM, "");
        insert(2000L, AlarmState.ALARM, photo);
        start(2);

        ImageButton without = (ImageButton) list.getChildAt(1).findViewById(R.id.photo_icon);
        assertFalse(without.isEnabled());
        assertEquals(0xFFBDBDBD, iconColor(1, R.id.photo_icon));

        ImageButton with = (ImageButton) list.getChildAt(0).findViewById(R.id.photo_icon);
        assertTrue(with.isEnabled());
        assertEquals(0xFF1E88E5, iconColor(0, R.id.photo_icon));
        // The click is expected to start an ACTION_VIEW intent for the photo URI with a JPEG type,
        // which the shadow records.
        with.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(photo), view.getData());
        assertEquals("image/jpeg", view.getType());
    }

    @Test
    public void theContextMenuCancelsOrRemovesARow() throws Exception {
        String photo = photo("b.jpg");
        // The cancelled alarm is older and so sits in row 1; the alarm with the photo is in row 0.
        Alarm cancelled = insert(1000L, AlarmState.CANCELLED, "");
        Alarm alarm = insert(2000L, AlarmState.ALARM, photo);
        start(2);

        // A cancelled row offers no cancel.
        AlertDialog menu = contextMenu(1);
        // A cancelled row's menu has a single entry.
        assertEquals(1, menu.getListView().getCount());
        assertEquals("Remove", menu.getListView().getAdapter().getItem(0).toString());
        menu.dismiss();

        menu = contextMenu(0);
        // In an active alarm's menu, Cancel is item 1, which leaves Remove at item 0.
        assertEquals("Cancel", menu.getListView().getAdapter().getItem(1).toString());
        shadowOf(menu).clickOnItem(1);
        // The row count stays at two: cancelling changes the row in place.
        waitForRows(2);
        assertEquals(AlarmState.CANCELLED, App.getStore().getAlarm(alarm.getId()).getEvent());
        assertEquals("Alarm cancelled", text(0, R.id.event));

        // Item 0 of the now-cancelled row is Remove; it deletes the record, and the row's photo
        // file must go with it.
        shadowOf(contextMenu(0)).clickOnItem(0);
        waitForRows(1);
        assertNull(App.getStore().getAlarm(alarm.getId()));
        assertEquals(cancelled.getId(), App.getStore().getAll().get(0).getId());
        waitForFileGone(photo);
    }

    @Test
    public void clearAsksFirstThenRemovesTheRowsAndTheirPhotos() throws Exception {
        String photo = photo("c.jpg");
        insert(1000L, AlarmState.ALARM, photo);
        insert(2000L, AlarmState.CANCELLED, "");
        start(2);

        // Fires the options menu item, then idles so that the confirmation dialog gets shown.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_clear));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete all log entries?", shadowOf(confirm).getMessage().toString());
        // Nothing is deleted before the positive button is pressed.
        assertEquals(2, App.getStore().getAll().size());

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows(0);
        assertTrue(App.getStore().getAll().isEmpty());
        waitForFileGone(photo);
    }

    @Test
    public void theListReloadsOnALogUpdatedEvent() throws Exception {
        // The list starts empty and the insert comes afterwards, so reaching one row proves the
        // event made the page reload.
        start(0);
        insert(1000L, AlarmState.ALARM, "");
        // The alarm posts from a thread of its own.
        Thread poster = new Thread(() -> EventBus.getDefault().post(new LogUpdatedEvent()));
        // join makes sure the event has been posted before the polling starts.
        poster.start();
        poster.join();
        waitForRows(1);

        // An alarm while the screen is away posts a sticky event, taken up on return.
        controller.pause().stop();
        insert(2000L, AlarmState.ALARM, "");
        EventBus.getDefault().postSticky(new LogUpdatedEvent());
        controller.restart().resume();
        // Two rows show that the sticky event made the page reload after the restart.
        waitForRows(2);
    }
}
