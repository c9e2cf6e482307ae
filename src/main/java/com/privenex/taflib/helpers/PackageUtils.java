/*
 * String constants for directory names and the system UI package, plus a passthrough to the
 * context's package name that StoreUtils uses for store links.
 */
package com.privenex.taflib.helpers;

import android.content.Context;

public class PackageUtils {
    private static String LOG_TAG = "PackageHelper";
    public static String BIN_DIR = "bin";
    public static String TMP_DIR = "tmp";
    public static String FILES_DIR = "files";
    public static String LIBS_DIR_PREFIX = "libs-";
	public static String SYSTEM_UI_PACKAGE = "com.android.systemui";

    public  static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
