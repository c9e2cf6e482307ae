/*
 * Converts density-independent pixels to pixels using the context's display metrics, and reads the
 * default display's size in pixels into a Size.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.privenex.taflib.types.Size;

public class DisplayUtils {
	public static String TAG = DisplayUtils.class.getSimpleName();

	public static int MODE_A = 0;
	public static int MODE_B = 1;

    public static int MODE_C = 0;
    public static int MODE_D = 1;
    public static int MODE_E = 2;

    public static int MODE_F = 0;


    public static Size getScreenSize(Context context) {
        Size size = new Size();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        size.width = point.x;
        size.height = point.y;
        return size;
    }



	
	public static float dpToPxFloat(Context context, float dp) {

		return TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				dp, getDisplayMetrics(context));
	}
	
	public static int dpToPx(Context context, int dp) {
		
		// Casting truncates: 10dp at density 1.5 gives 15.0 and then 15, while 3dp at density 1.33
		// gives 3.99 and then 3.
		float px = dpToPxFloat(context, dp);

		return (int)px;
	}
	
	
	public static DisplayMetrics getDisplayMetrics(Context context){
		DisplayMetrics metrics = new DisplayMetrics();
		Resources r =  context.getResources();
		// When the context has no Resources, a new DisplayMetrics is returned whose density is 0,
		// so dp conversions through it yield 0.
		if(r!= null)
			return r.getDisplayMetrics();

		return  metrics;
	}
}
