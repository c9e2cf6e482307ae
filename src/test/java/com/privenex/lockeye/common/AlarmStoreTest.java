/*
 * Exercises the alarm records behind App.getStore() against the SQLite database Robolectric
 * provides. The tests cover inserting and reading back by id, listing newest first, updating
 * events, deleting one row or all of them, closing cursors, and reading an event code that has no
 * matching state. Each test starts from an empty table, because setUp deletes every row through
 * the same store.
 */
package com.privenex.lockeye.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privenex.lockeye.App;
import com.privenex.lockeye.types.AlarmState;
import com.privenex.taflib.helpers.GeneralUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.List;

/**
 * The alarm store as the app reaches it: App.getStore().
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmStoreTest {

    private AlarmDao store;

    @Before
    public void setUp() {
        store = App.getStore();
        // The store's database helper lives as long as the process: clear what earlier tests left.
        store.deleteAll();
    }

    /**
     * Builds the alarm from a time in milliseconds. Insert gives the object its id, which the
     * tests read back with getId.
     */
    private Alarm insert(long time, AlarmState event, String photoPath) {
        Alarm alarm = new Alarm(GeneralUtils.getCalendar(time), event, photoPath);
        store.insert(alarm);
        return alarm;
    }

    @Test
    public void recordIsReadBackByIdAfterTheDatabaseIsReopened() {
        // Time, event and photo path must survive closing the helper. getAlarm returns null for an
        // id with no row, checked here with the id after the only record.
        Alarm alarm = insert(1000L, AlarmState.CANCELLED, "file:///p.jpg");

        // A new start opens the database file anew.
        AlarmDbHelper.getInstance(App.getContext()).close();

        Alarm read = App.getStore().getAlarm(alarm.getId());
        assertEquals(1000L, read.getAlarmDate().getTimeInMillis());
        assertEquals(AlarmState.CANCELLED, read.getEvent());
        assertEquals("file:///p.jpg", read.getPhotoPath());
        assertNull(store.getAlarm(alarm.getId() + 1));
    }

    @Test
    public void getAllListsNewestFirst() {
        // Inserted out of order as 2000, 3000, 1000 and read back as 3000, 2000, 1000, so the
        // order follows the alarm date, not the order of insertion.
        insert(2000L, AlarmState.ALARM, "");
        insert(3000L, AlarmState.ALARM, "");
        insert(1000L, AlarmState.ALARM, "");

        List<Alarm> all = store.getAll();
        assertEquals(3, all.size());
        assertEquals(3000L, all.get(0).getAlarmDate().getTimeInMillis());
        assertEquals(2000L, all.get(1).getAlarmDate().getTimeInMillis());
        assertEquals(1000L, all.get(2).getAlarmDate().getTimeInMillis());
    }

    @Test
    public void updateEventChangesTheRecordAndLeavesAMissingIdAlone() {
        Alarm alarm = insert(1000L, AlarmState.ALARM, "");
        store.updateEvent(alarm.getId(), AlarmState.CANCELLED);
        assertEquals(AlarmState.CANCELLED, store.getAlarm(alarm.getId()).getEvent());

        // Updating an id with no row neither adds a record nor changes the existing one.
        store.updateEvent(alarm.getId() + 1, AlarmState.ALARM);
        assertEquals(1, store.getAll().size());
        assertEquals(AlarmState.CANCELLED, store.getAlarm(alarm.getId()).getEvent());
    }

    @Test
    public void deleteRemovesOneRecordAndDeleteAllTheRest() {
        Alarm first = insert(1000L, AlarmState.ALARM, "");
        Alarm second = insert(2000L, AlarmState.ALARM, "");
        insert(3000L, AlarmState.ALARM, "");

        // delete takes the Alarm and removes just its row; deleteAll then empties the table.
        store.delete(first);
        assertNull(store.getAlarm(first.getId()));
        assertEquals(2, store.getAll().size());

        store.deleteAll();
        assertNull(store.getAlarm(second.getId()));
        assertTrue(store.getAll().isEmpty());
    }

    @Test
    public void lookupsCloseTheirCursors() {
        Alarm alarm = insert(1000L, AlarmState.ALARM, "");
        // Reset after the insert, so that only close-guard warnings from the two lookups are
        // counted, and none may be recorded.
        ShadowCloseGuard.reset();

        store.getAlarm(alarm.getId());
        store.getAll();
        assertEquals(0, ShadowCloseGuard.getErrors().size());
    }

    @Test
    public void anUnknownEventCodeReadsAsUnknown() {
        Alarm alarm = insert(1000L, AlarmState.ALARM, "");
        // The raw UPDATE writes an event code that the state enum does not map, and reading it
        // must give UNKNOWN rather than fail.
        AlarmDbHelper.getInstance(App.getContext()).getWritableDatabase()
                .execSQL("UPDATE Alarm SET event = ? WHERE id = ?", new Object[]{7, alarm.getId()});

        assertEquals(AlarmState.UNKNOWN, store.getAlarm(alarm.getId()).getEvent());
    }
}
