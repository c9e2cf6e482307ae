/*
 * Process-wide static configuration: a weak reference to the application context, debug flags and
 * screen-size shortcuts. isDebugMode is true when forced through setForcedDebug. Otherwise it asks
 * AppUtils whether the app is debuggable, using the stored context, so setContext must run before
 * it.
 */
package com.privenex.taflib;

import android.content.Context;

import com.privenex.taflib.helpers.AppUtils;
import com.privenex.taflib.helpers.DisplayUtils;

import java.lang.ref.WeakReference;

public class AppConfig {


    private static String TAG =  AppConfig.class.getSimpleName();


    /**
     * Held weakly, so this holder does not keep the context alive; getContext needs setContext to
     * have run first.
     */
    private static WeakReference<Context> appContext ;
    public static void setContext(Context context)
    {
        // A null context is ignored and any earlier one is kept; the application context is stored
        // so no activity is held.
        if ( context != null )
            appContext = new WeakReference<Context>(context.getApplicationContext());
    }


    public static Context getContext()
    {
        return appContext.get();
    }

    private static boolean ready = false;

    public static int getScreenHeight(Context context)
    {
        return DisplayUtils.getScreenSize(context).height;
    }

    public static int getScreenWidth(Context context)
    {
        return DisplayUtils.getScreenSize(context).width;
    }


    private static boolean forcedDebug = false;

    public static void setForcedDebug(boolean value)
    {
        forcedDebug = value;
    }

    public static boolean isDebugMode()
    {
        // The forced flag wins before the stored context is consulted.
        if ( forcedDebug )
            return true;

        return AppUtils.isDebuggable(appContext.get());
    }

    private static boolean verboseMode = false;

    public static boolean isVerboseMode()
    {
        return verboseMode;
    }

    public static boolean isReady()
    {
        // Both debug mode and the ready flag must be true.
        return isDebugMode() && ready;
    }


}
