/*
 * Opens the SQLite database file for the alarm log through one lazily created, process-wide
 * helper. On first use it creates the Alarm table from AlarmDao's SQL.
 */
package com.privenex.lockeye.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AlarmDbHelper extends SQLiteOpenHelper {
    public static String TAG = AlarmDbHelper.class.getSimpleName();

    private static AlarmDbHelper instance = null;
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "moved";

    private Context context;


    /**
     * Synchronized so that two threads cannot both see null and build two helpers; the first
     * caller's context is the one kept.
     */
    public synchronized static AlarmDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmDbHelper(context);
        }
        return instance;
    }


    private AlarmDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = AlarmDao.getCreateTableSql();
        db.execSQL(sql);
    }

    /**
     * Raising DATABASE_VERSION makes this drop the Alarm table and create an empty one, so stored
     * alarms are lost on upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Drop older table if existed
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + AlarmDao.getTableName());

        onCreate(sqLiteDatabase);
    }
}
