package com.privenex.lockeye.util;

import android.content.Context;
import android.graphics.Color;

public class StatusBarColor {
    /**
     * Reads the status bar colour of the app theme; an unset colour counts as dark.
     */
    public static boolean isStatusBarDark(Context context) {
        int color = com.privenex.taflib.helpers.ThemeUtils.getThemeColor(
                ThemeUtils.createThemedContext(context), android.R.attr.statusBarColor);
        return Color.luminance(color) < 0.5f;
    }
}
