/*
 * Opens an app's store page from a package name. openStoreLink tries the market: scheme first and,
 * when no installed app handles it, retries with the web store URL. openStoreForApp uses the
 * custom package name when one is set, and the app's own package otherwise.
 */
package com.privenex.taflib.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class StoreUtils {
	static String TAG = StoreUtils.class.getSimpleName();

	public static int STORE_MODE_A = 0;
	public static int STORE_MODE_B = 1;


	/**
	 * When set, openStoreForApp links to this package instead of the running app's.
	 */
	private static String customPackageName;

	private static String playStoreUrl = "http://play.google.com/store/apps/details?id=";
	private static String marketUrl = "market://details?id=";

	private static String playPublisherUrl = "http://play.google.com/store/search?q=pub:";
	private static String marketPublisherUrl = "market://search?q=pub:";

	private static String amazonPublisherUrl = "http://www.amazon.com/gp/mas/dl/android?p=";
	private static String amazonAppUrl = null;
	private static String amazonAllAppsUrl =  "http://www.amazon.com/gp/mas/dl/android?showAll=1&p=";
	private static String amazonOverrideUrl = null;


	private static String defaultPlayUrl = playStoreUrl;
	/**
	 * Non-null by default, so openStoreLink takes the market: branch first.
	 */
	private static String defaultMarketUrl = marketUrl;

	private static String defaultPublisherMarketUrl = marketPublisherUrl;
	private static String defaultPublisherUrl = playPublisherUrl;


	private static int storeMode = STORE_MODE_A;


	public static void setCustomPackageName(String packageName) {
		customPackageName = packageName;
	}


	public static void openStoreLink(Context context, String link)
	{

		try {
			if(defaultMarketUrl != null)
			{
				String url = defaultMarketUrl + link;
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
			else {
				// Reached only when defaultMarketUrl is null, going straight to the web store
				// page.
				String url = defaultPlayUrl + link;
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		} catch (ActivityNotFoundException anfe) {
			// The web URL retry is outside the try, so a failure here propagates to the caller.
			String url = defaultPlayUrl + link;
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}


	public static void openStoreForApp(Context context) {
		openStoreLink(context, customPackageName != null ? customPackageName : PackageUtils.getPackageName(context));
	}

}
