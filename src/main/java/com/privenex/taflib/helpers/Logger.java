/*
 * Central logging: every message passes through log(), which hands it to an optional listener and,
 * in debug mode, prints it in chunks of up to 4000 characters. The tagged, action and exception
 * variants build a line and call log(). reportException also hands the exception to an optional
 * exception listener. In debug mode, logStackTrace prints the trace, lists each frame in verbose
 * mode, and plays the default notification sound.
 */
package com.privenex.taflib.helpers;

import com.privenex.taflib.AppConfig;

public class Logger {
    static String TAG = Logger.class.getSimpleName();
    static String LOG_DIR = "logs";
    private static StringListener logListener = null;
    private static StringListener tagLogListener = null;
    private static ExceptionListener exceptionListener = null;

    public interface StringListener {
        void onMessage(String message);
    }

    public interface ExceptionListener {
        void onException(Exception e);
    }

	public static void printLong(String str) {
		int max = 4000;
		if (str.length() > max) {

			System.out.println("sb.length = " + str.length());
			// A 9000-character string gives chunkCount 2 and prints [0,4000), [4000,8000) and
			// [8000,9000); a length of exactly 8000 also gives 2, so the last chunk printed is
			// empty.
			int chunkCount = str.length() / max;     // integer division
			for (int i = 0; i <= chunkCount; i++) {
				int max1 = max * (i + 1);
				if (max1 >= str.length()) {
					System.out.println("chunk " + i + " of " + chunkCount + ": " + str.substring(max * i));
				} else {
					System.out.println("chunk " + i + " of " + chunkCount + ": " + str.substring(max * i, max1));
				}
			}

		} else {
			System.out.println(str);
		}
	}

    public static void log(String message) {
        if (Logger.logListener != null) {
            Logger.logListener.onMessage(message);
        }

        if (AppConfig.isDebugMode()) {
            printLong(message);
        }
    }

    public static void logTagged(String tag, String message) {
        log(tag + " : " + message);
    }

    public static void logAction(String tag, String action, String message) {
        // The tag listener receives only the bare message, while log() below receives the full tag
        // and action line.
        if (Logger.tagLogListener != null) {
            Logger.tagLogListener.onMessage(message);
        }

        log(tag + " ->  " + action + " : " + message);
    }

    public static void reportException(Exception e) {
        if (Logger.exceptionListener != null) {
            Logger.exceptionListener.onException(e);
        }

        logStackTrace(e);
    }

    public static void logException(String tag, Exception e) {
        log("Exception: " + tag + " : " + e.getMessage());
        logStackTrace(e);
    }

    public static void logExceptionIn(String tag, String action, Exception e) {
        logAction("Exception: " + tag, action, e.getMessage());
        logStackTrace(e);
    }

    public static void logStackTrace(Exception e) {
        log("Exception : " + e.getMessage());
        if (AppConfig.isDebugMode()) {
            e.printStackTrace();
            if (AppConfig.isVerboseMode()) {
                StackTraceElement elements[] = e.getStackTrace();
                for (StackTraceElement entry : elements)
                    Logger.log(entry.toString() + "\n");
            }
            SoundUtils.playDefaultNotification(AppConfig.getContext());
        }

    }
}
