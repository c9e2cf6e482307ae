/*
 * Resource lookups that return an empty string, color 0 or a null drawable when the context has no
 * Resources; a missing resource id still throws from the Resources call.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourceUtils {
	static String TAG = ResourceUtils.class.getSimpleName();

    public static String getString(Context context, int resId){
        Resources r = context.getResources();
        return r!= null ? r.getString(resId) : "";
    }

    public static int getColor(Context context, int resId){
        Resources r = context.getResources();
        return r!= null ? r.getColor(resId) : 0;
    }

    public static Drawable getDrawable(Context context, int resId){
        Resources r = context.getResources();
        if(r!= null) {
            return r.getDrawable(resId);
        }
        return null;
    }



}
