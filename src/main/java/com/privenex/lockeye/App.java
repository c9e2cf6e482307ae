package com.privenex.lockeye;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.privenex.lockeye.common.AlarmDao;
import com.privenex.lockeye.config.AppSettings;
import com.privenex.lockeye.logic.OnScreenUnlockReceiver;
import com.privenex.taflib.AppConfig;
import com.privenex.taflib.helpers.AppUtils;

/**
 * The application: holds the settings and the alarm store for the whole process.
 */
public class App extends Application {
    public static String TAG = App.class.getSimpleName();

    public static boolean debugMode = false;
    public static String supportEmail = "support@example-developer.com";

    private static App instance;
    private static AppSettings settings;

    @Override
    public void onCreate() {
        super.onCreate();
        // Logger reads AppConfig's context on every call, so it is set first.
        AppConfig.setContext(this);
        instance = this;
        settings = new AppSettings(this);
        AppUtils.setLanguage(this, settings.getLanguage());

        // Since Android 8 a receiver in the manifest no longer gets this broadcast.
        registerReceiver(new OnScreenUnlockReceiver(), new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static AppSettings getSettings() {
        return settings;
    }

    public static AlarmDao getStore() {
        return AlarmDao.getInstance(getContext());
    }

    public static boolean isPro() {
        return settings.isProUnlocked();
    }
}
