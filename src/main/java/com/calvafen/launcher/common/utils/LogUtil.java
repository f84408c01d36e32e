/*
 * Sends a message and an optional throwable to the android.util.Log method that matches the chosen
 * LOG_LEVEL.
 */
package com.calvafen.launcher.common.utils;

import android.util.Log;

public class LogUtil {
	public enum LOG_LEVEL {
		verbose, debug, info, warn, error
	}

	/**
	 * String.valueOf makes a null msg log as the text "null".
	 */
	public static void print(LOG_LEVEL level, String tag, String msg, Throwable tr) {
		switch (level) {
		case verbose:
			Log.v(tag, String.valueOf(msg), tr);
			break;
		case debug:
			Log.d(tag, String.valueOf(msg), tr);
			break;
		case info:
			Log.i(tag, String.valueOf(msg), tr);
			break;
		case warn:
			Log.w(tag, String.valueOf(msg), tr);
			break;
		case error:
			Log.e(tag, String.valueOf(msg), tr);
			break;
		}
	}
}
