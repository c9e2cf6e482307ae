/*
 * Holds one logged alarm: an id, when it happened, its AlarmState, an actions count and a photo
 * path. Both constructors start from initDefaults, so a new record has the current time, the ALARM
 * state, zero actions and an empty photo path until fields are set. AlarmDao fills these fields
 * from database rows and writes them back.
 */
package com.privenex.lockeye.common;

import com.privenex.lockeye.types.AlarmState;
import com.privenex.taflib.helpers.Logger;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Alarm implements Cloneable {
    public static String TAG = Alarm.class.getSimpleName();


    @Override
    public Object clone() {
        return copy();
    }


    private int id;
    private Calendar alarmDate;
    private AlarmState event;
    private int actions;
    private String photoPath;


    public Alarm() {
        initDefaults();
    }

    public Alarm(Calendar date, AlarmState event, String photoPath) {
        initDefaults();

        this.alarmDate = date;
        this.event = event;
        // A null photo path is stored as an empty string, so readers can call isEmpty() without a
        // null check.
        this.photoPath = photoPath == null ? "" : photoPath;
    }

    private void initDefaults() {
        this.alarmDate = GregorianCalendar.getInstance();
        this.event = AlarmState.ALARM;
        this.actions = 0;
        this.photoPath = "";
    }


    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setAlarmDate(Calendar alarmDate) {
        this.alarmDate = alarmDate;
    }

    public Calendar getAlarmDate() {
        return alarmDate;
    }

    public void setEvent(AlarmState event) {
        this.event = event;
    }

    public AlarmState getEvent() {
        return event;
    }

    public void setActions(int actions) {
        this.actions = actions;
    }

    public int getActions() {
        return actions;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }


    /**
     * super.clone copies the field values, so the copy shares this record's Calendar instance. If
     * cloning throws, the failure is reported and this same object is returned instead of a new
     * one.
     */
    public Alarm copy() {
        Alarm cloned = null;
        try {
            cloned = (Alarm) super.clone();
        } catch (Exception e) {
            Logger.reportException(e);
            cloned = this;
        }
        return cloned;
    }
}
