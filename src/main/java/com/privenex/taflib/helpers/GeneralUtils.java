/*
 * Small generic helpers: a calendar from epoch milliseconds, integer parsing that reports failure
 * and returns 0, variadic max and min, clamping, and a sleep that swallows interruption.
 */
package com.privenex.taflib.helpers;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class GeneralUtils {
	public static String TAG = GeneralUtils.class.getSimpleName();


    public static Calendar getCalendar(long timestamp) {
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTimeInMillis(timestamp);
        return cal;
    }

    public static int parseIntSafe(String s){
        // Any parse failure, such as "12a" or null, is reported and gives 0, the same result as
        // parsing "0".
        int ret = 0;
        try {
          ret = Integer.parseInt(s);
        } catch (Exception e) {
            Logger.reportException(e);
        }
        return ret;
    }


  public static <T extends Comparable<? super T>>T max(T... values){
        // Requires at least one value, since values[0] is read unconditionally; on ties the
        // earliest value is kept because only a strictly greater one replaces it.
        T ret = values[0];
        for(int i=0; i<values.length; i++){
            if(values[i].compareTo(ret) > 0) ret = values[i];
        }
        return ret;
    }

    public static <T extends Comparable<? super T>>T min(T... values){
        T ret = values[0];
        for(int i=0; i<values.length; i++){
            if(values[i].compareTo(ret) < 0) ret = values[i];
        }
        return ret;
    }

    public static <T extends Comparable<T>> T clamp(T val, T min, T max) {
        // Assumes min is not above max; for example, clamp(1.5f, 0f, 1f) gives 1f.
        T ret = val;
        if (val.compareTo(min) < 0) ret = min;
        else if (val.compareTo(max) > 0) ret = max;
        return ret;
    }

    public static void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
        }
    }
}
