package com.privenex.lockeye.logic;

import com.privenex.lockeye.App;

public class LockFeature {
    private static String tag = LockFeature.class.getSimpleName();

    public static boolean enableLockFeature() {

        App.getSettings().setLockFeatureEnabled(true);
        return true;
    }

    public static boolean isLockActive() {
        return DeviceAdminManager.getInstance().isAdminActive() &&
                App.getSettings().isLockFeatureEnabled();
    }

    public static boolean disableLockFeature() {

        App.getSettings().setLockFeatureEnabled(false);
        return true;

    }
}
