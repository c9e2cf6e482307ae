/*
 * Starts viewer activities for an image Uri, for the device's image gallery, and for a web URL.
 * Each catches any failure from building or starting the intent, and a failed image view falls
 * back to opening the gallery.
 */
package com.privenex.taflib.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class IntentUtils {
	public static String TAG = IntentUtils.class.getSimpleName();


	public static boolean openImage(Context context, Uri uri) {
		return openImageWithPackage(context, uri, null);
	}

	public static boolean openImageWithPackage(Context context, Uri uri, String packageName) {
		boolean success = false;

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "image/jpeg");
			// A package name pins the intent to one app; null lets the system choose.
			if(packageName != null)
				intent.setPackage(packageName);

			// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
			if(!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			success = true;
		} catch (Exception e) {
			Logger.reportException(e);
			// The result stays false even when the gallery fallback opens.
			openGallery(context);
		}

		return success;
	}


	public static boolean openGallery(Context context) {
		boolean success = false;

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			success = true;
		} catch (Exception e) {
			Logger.reportException(e);
		}

		return success;
	}

	public static void openUrl(Context context, String url) {
		try {

			if (! (url.contains("://") ) ) {
				url = "http://" + url;
			}

			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			browserIntent.setData(Uri.parse(url));
			context.startActivity(browserIntent);
		} catch (Exception e) {
			Logger.logExceptionIn(TAG, "openURL", e);
		}
	}

}
