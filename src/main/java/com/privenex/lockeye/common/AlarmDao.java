/*
 * Stores Alarm records in one SQLite table, read and written through the shared AlarmDbHelper
 * database. Each row maps field by field: toContentValues turns an Alarm into column values, and
 * fillFromCursor turns a row back into an Alarm. The date is kept as epoch milliseconds and the
 * state as its numeric code. The data methods are synchronized on the single shared instance, so
 * calls from different threads run one at a time.
 */
package com.privenex.lockeye.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privenex.lockeye.App;
import com.privenex.lockeye.types.AlarmState;
import com.privenex.taflib.helpers.GeneralUtils;
import com.privenex.taflib.helpers.Logger;

import java.util.ArrayList;
import java.util.List;

public class AlarmDao {
    public static String TAG = AlarmDao.class.getSimpleName();

    private Context context;



    /**
     * Every call returns the same instance and replaces its context with the one passed in, so
     * later database calls use the latest caller's context.
     */
    public static AlarmDao getInstance(Context context) {
        AlarmDao instance = AlarmDao.SingletonHolder.INSTANCE;
        instance.setContext(context);
        return instance;
    }


    private static class SingletonHolder {
        private static final AlarmDao INSTANCE = new AlarmDao();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public static String getTableName() {
        return "Alarm";
    }

    /**
     * These column names must match the ones toContentValues and fillFromCursor use. Because id is
     * an INTEGER PRIMARY KEY, SQLite assigns it on insert when no id value is given.
     */
    public static String getCreateTableSql() {
        return "CREATE TABLE " + getTableName() + "(" +
                "id" + " INTEGER PRIMARY KEY," +
                "alarmDate" + " INTEGER," +
                "event" + " INTEGER," +
                "actions" + " INTEGER," +
                "photoPath" + " TEXT" +
                ")";
    }


    /**
     * Reads the row through App.getStore(), changes only its state and writes it back. An unknown
     * id becomes an exception that is reported here and not passed to the caller.
     */
    public synchronized void updateEvent(int id, AlarmState event) {
        try {
            Alarm entity = App.getStore().getAlarm(id);

            if (entity == null) {
                throw new Exception("Entity with id (" + id + ") not found");
            }
            entity.setEvent(event);
            App.getStore().update(entity);

        } catch (Exception e) {
            Logger.reportException(e);
        }
    }

    public synchronized void insert(Alarm entity) {
        try {
            SQLiteDatabase db = AlarmDbHelper.getInstance(context).getWritableDatabase();
            ContentValues values = toContentValues(entity);
            // SQLiteDatabase.insert returns the new row id, or -1 on failure. The long is narrowed
            // to int and stored on the entity so that later update and delete calls can find the
            // row.
            int id = (int) db.insert(getTableName(), null, values);
            entity.setId(id);

        } catch (Exception e) {
            Logger.reportException(e);
        }
    }

    public synchronized Alarm getAlarm(int id) {
        Alarm entry = null;
        SQLiteDatabase sqlDb = AlarmDbHelper.getInstance(context).getReadableDatabase();

        Cursor cursor = sqlDb.query(getTableName(), null,
                "id=?", new String[]{id + ""},
                null, null, null, null);


        // Only the first matching row is read; with no match the method returns null.
        if (cursor.moveToFirst()) {
            entry = new Alarm();
            fillFromCursor(cursor, entry);
        }
        cursor.close();

        return entry;
    }

    public synchronized List<Alarm> getAll() {
        List<Alarm> entryList = new ArrayList<>();
        SQLiteDatabase sqlDb = AlarmDbHelper.getInstance(context).getReadableDatabase();


        // Rows are sorted by alarmDate, which holds epoch milliseconds, so the newest alarms come
        // first.
        String selectQuery = "SELECT  * FROM " + getTableName() + " ORDER BY alarmDate DESC";

        Cursor cursor = sqlDb.rawQuery(selectQuery, null);


        if (cursor.moveToFirst()) {
            do {
                Alarm entry = new Alarm();
                fillFromCursor(cursor, entry);
                entryList.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return entryList;
    }

    public synchronized void update(Alarm entity) {
        try {
            SQLiteDatabase db = AlarmDbHelper.getInstance(context).getWritableDatabase();
            ContentValues values = toContentValues(entity);

            // The row is matched by the entity's id, and every other column is overwritten from
            // the entity.
            db.update(getTableName(), values, "id = ?",
                    new String[]{String.valueOf(entity.getId())});

        } catch (Exception e) {
            Logger.reportException(e);
        }
    }


    public synchronized void delete(Alarm entity) {
        SQLiteDatabase db = AlarmDbHelper.getInstance(context).getWritableDatabase();
        db.delete(getTableName(), "id = ?",
                new String[]{String.valueOf(entity.getId())});
    }

    public synchronized void deleteAll() {
        SQLiteDatabase db = AlarmDbHelper.getInstance(context).getWritableDatabase();
        db.delete(getTableName(), null, null);
    }

    private void fillFromCursor(Cursor cursor, Alarm entry) {
        int colIndex;

            colIndex = cursor.getColumnIndex("id");
            entry.setId(cursor.getInt(colIndex));

            colIndex = cursor.getColumnIndex("alarmDate");
            entry.setAlarmDate(GeneralUtils.getCalendar(cursor.getLong(colIndex)));

            colIndex = cursor.getColumnIndex("event");
            entry.setEvent(AlarmState.fromCode(cursor.getInt(colIndex)));

            colIndex = cursor.getColumnIndex("actions");
            entry.setActions(cursor.getInt(colIndex));

        colIndex = cursor.getColumnIndex("photoPath");
        entry.setPhotoPath(cursor.getString(colIndex));

    }

    /**
     * id is left out, so inserts let SQLite pick it and updates never change it.
     */
    private ContentValues toContentValues(Alarm entry) {
        ContentValues values = new ContentValues();
        values.put("alarmDate", entry.getAlarmDate().getTimeInMillis());
        values.put("event", entry.getEvent().getCode());
        values.put("actions", entry.getActions());
        values.put("photoPath", entry.getPhotoPath());

        return values;
    }
}
