package com.privenex.lockeye.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

import com.privenex.lockeye2.R;

public class ThemeUtils {
    /**
     * Wraps a plain context, such as the application or a service, in the app theme so that the
     * app's theme attributes resolve.
     */
    public static Context createThemedContext(Context context) {
        return new ContextThemeWrapper(context, R.style.AppTheme);
    }

    public static int getThemeDialogStyle(Context context) {
        return com.privenex.taflib.helpers.ThemeUtils.getThemeResourceId(context, R.attr.customDialog);
    }

    public static Drawable disabledIcon(Context context, int drawableId) {
        return tintedDrawable(context, drawableId, Color.GRAY);
    }

    /**
     * The drawable is mutated first, so the tint does not reach other users of the same resource.
     */
    public static Drawable tintedDrawable(Context context, int drawableId, int color) {
        Drawable drawable = context.getDrawable(drawableId).mutate();
        drawable.setTint(color);
        return drawable;
    }
}
