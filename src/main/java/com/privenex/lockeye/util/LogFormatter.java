package com.privenex.lockeye.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.privenex.lockeye.types.AlarmState;
import com.privenex.lockeye2.R;

import java.util.Calendar;

/**
 * Formats log entries in the device's own date and time formats.
 */
public class LogFormatter {
    public static String formatDate(Context context, Calendar date) {
        return DateFormat.getDateFormat(context).format(date.getTime());
    }

    public static String formatTime(Context context, Calendar date) {
        return DateFormat.getTimeFormat(context).format(date.getTime());
    }

    public static String getEventName(Context context, AlarmState event) {
        switch (event) {
            case ALARM:
                return context.getResources().getString(R.string.uiLog_event_alarm);
            case CANCELLED:
                return context.getResources().getString(R.string.uiLog_event_Canceled);
            default:
                return event.name();
        }
    }
}
