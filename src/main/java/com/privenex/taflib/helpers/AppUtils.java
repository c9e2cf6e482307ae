/*
 * Static helpers for app-wide queries: posting a Runnable to the main thread, reading or
 * overriding the locale language, and reading the debuggable flag and the version name and code
 * from the package manager. The version getters report a failed package lookup through Logger and
 * return a fallback instead of throwing.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.util.Locale;

public class AppUtils {

	static String TAG = AppUtils.class.getSimpleName();

	public static void runOnUiThread(Context context, Runnable aMethod) {				
			// Posts to the main looper even when called on the main thread, so the Runnable runs
			// on a later loop pass rather than inline.
			new Handler((Looper.getMainLooper())).post(aMethod);	
	}


	public static String getLanguage() {
		String lang =  Locale.getDefault().getLanguage();

		Logger.log("getLanguage : " + lang  );
		// An empty language code from the default locale falls back to "en".
		if(lang.equals("")){
			return "en";
		} else {
			return lang;
		}
	}
	
	public static void setLanguage(Context context, String lang) {
		Locale locale = new Locale(lang);
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// Overwrites the locale in the shared Resources configuration, so later string lookups
		// through this Resources use the new language until the configuration changes again.
		conf.locale = locale;
		res.updateConfiguration(conf, dm);
	}	
	
	public static boolean isDebuggable(Context context) {
		return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}
	
	public static String getVersionName(Context context) {
		// The version name stays empty, and the code below stays 1, when the package lookup
		// throws.
		String version = "";
		try {
			PackageInfo pinfo;
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);			
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.reportException(e);
		}
		return version;
	}
	
	public static int getVersionCode(Context context) {
		int code = 1;
		try {
			PackageInfo pinfo;
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);			
			code = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.reportException(e);
		}
		return code;
	}

}
