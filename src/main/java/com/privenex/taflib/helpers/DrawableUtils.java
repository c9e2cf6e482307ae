/*
 * Builds and converts drawables. It renders a drawable into an ARGB bitmap, replaces a color's
 * alpha, and pairs normal and pressed drawables into a state list. It also creates rectangle or
 * oval shapes filled with a radial or a vertical linear gradient. The gradient shapes rebuild
 * their shader through a ShaderFactory whenever their bounds change, so the gradient tracks the
 * drawn size.
 */
package com.privenex.taflib.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;

public class DrawableUtils {
	public static String TAG = DrawableUtils.class.getSimpleName();
	
	public static int SHAPE_NONE = 0;
	public static int SHAPE_LINEAR = 1;
	public static int SHAPE_RADIAL = 2;

	public static int SHAPE_OVAL = 3;

	public static int SHAPE_RECT = 1;
	public static int SHAPE_ROUND = 2;


	/**
	 * Needs a positive intrinsic width and height: Bitmap.createBitmap rejects sizes below 1, and
	 * drawables without an intrinsic size report -1.
	 */
	public static Bitmap toBitmap(Drawable drawable) {
		return toBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	}

	public static Bitmap toBitmap(Drawable drawable, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		// Bitmap drawables are drawn centered on the canvas; others over the full bounds
		if (drawable instanceof BitmapDrawable) {
			// The source bitmap is drawn at its own size, not scaled to the canvas; a source
			// larger than the canvas gets negative offsets and is cropped on all sides.
			Bitmap bmSrc = ((BitmapDrawable) drawable).getBitmap();
			// For example, a 40x40 source on a 100x100 canvas lands at (30,30).
			canvas.drawBitmap(bmSrc, (canvas.getWidth() - bmSrc.getWidth()) / 2, (canvas.getHeight() - bmSrc.getHeight()) / 2, null);
		} else {
			drawable.draw(canvas);
		}
		return bitmap;
	}
	
	public static int withAlpha(int source, float alpha) {
		// Alpha is clamped to 0..1 and truncated after scaling, so 0.5 becomes 127 and 1.7 becomes
		// 255; the source color's own alpha is discarded.
		return Color.argb((int) (GeneralUtils.clamp(alpha, 0.0f, 1.0f) * 255),
				Color.red(source), Color.green(source), Color.blue(source));
	}
	
	public static StateListDrawable createStateDrawable(Drawable normalDrawable, Drawable pressedDrawable)
	{
		StateListDrawable stateListDrawable = new StateListDrawable();

		// StateListDrawable uses the first state set that matches, and the empty set matches
		// everything, so the pressed entry must be added first. mutate() keeps these drawables
		// from sharing state changes with other instances loaded from the same resource.
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed },
		   pressedDrawable.mutate());

		stateListDrawable.addState(new int[] {},
		   normalDrawable.mutate());

		return stateListDrawable;
	}


	public static Drawable createRadialGradientDrawable(int shapeType, final int[] colors,
												final float[] stops) {
		ShapeDrawable shapeDrawable = null;
		// Only SHAPE_RECT gives a rectangle; every other value, including SHAPE_ROUND and
		// SHAPE_OVAL, gives an oval.
		if (shapeType == SHAPE_RECT) {
			shapeDrawable = new ShapeDrawable(new RectShape());
		} else {
			shapeDrawable = new ShapeDrawable(new OvalShape());
		}

		shapeDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {

			@Override
			public Shader resize(int width, int height) {
				// Zero sizes are raised to 1 because RadialGradient rejects a radius that is not
				// positive.
				if(width == 0)
					width = 1;
				if(height == 0)
					height = 1;
				// Integer division happens before widening, so a 101x60 shape gets radius 50
				// centered at (50,30).
				float radius = Math.max(width, height) /2;
				RadialGradient grShader = new RadialGradient(width/2, height/2, radius, colors, stops, Shader.TileMode.CLAMP);
				return grShader;
			}
		});

		return shapeDrawable;
	}

	public static Drawable createLinearGradientDrawable(int shapeType, final int[] colors,
												final float[] stops) {

		ShapeDrawable shapeDrawable = null;
		if (shapeType == SHAPE_RECT) {
			shapeDrawable = new ShapeDrawable(new RectShape());
		} else {
			shapeDrawable = new ShapeDrawable(new OvalShape());
		}

		shapeDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {

			@Override
			public Shader resize(int width, int height) {
				// The gradient runs top to bottom over the shape's height; a zero height is raised
				// to 1 so the gradient has nonzero length.
				if(height == 0)
					height = 1;

				LinearGradient grShader =  new LinearGradient( 0, 0,
						0 ,height,  colors, stops,Shader.TileMode.CLAMP );
				return grShader;
			}
		});

		return shapeDrawable;
	}
}
