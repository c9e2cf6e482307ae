/*
 * Plays the device's default notification sound once, which Logger triggers on exceptions in debug
 * mode. Any failure, including a null ringtone, is printed and swallowed.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class SoundUtils {

	public static String TAG = SoundUtils.class.getSimpleName();

	public static void playDefaultNotification(Context context) {
		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(context, notification);
			r.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
