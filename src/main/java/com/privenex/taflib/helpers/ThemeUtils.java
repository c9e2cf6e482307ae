/*
 * Reads theme attributes through TypedArray. obtainAttributes hands its TypedArray to the caller,
 * who must recycle it. The color and resource-id helpers read index 0 of a one-attribute array
 * from the context's theme, recycle it themselves, and return 0 when the attribute is unset.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.res.TypedArray;

public class ThemeUtils {
	public static String TAG = ThemeUtils.class.getSimpleName();

	public static TypedArray obtainAttributes(Context context, int style, int[] attrs) {
        return context.getTheme().obtainStyledAttributes(style, attrs);
    }
	
	public static int getThemeColor(Context context, int attrId) {
	    TypedArray ta = context.obtainStyledAttributes(new int[] { attrId });
	    int color = ta.getColor(0, 0);
	    ta.recycle();
	    return color;
	}
	
	public static int getThemeResourceId(Context context, int attrId) {
		TypedArray ta = context.obtainStyledAttributes(new int[] { attrId });
		int resId = ta.getResourceId(0, 0);
		ta.recycle();
		return resId;
	}
}
