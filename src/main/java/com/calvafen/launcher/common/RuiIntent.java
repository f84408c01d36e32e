/*
 * Holds the broadcast actions for download state changes, which DownloadListener sends, and for
 * classification, which ClassifyClient sends and NotiManager matches.
 */
package com.calvafen.launcher.common;

public class RuiIntent {
	public static final String ACTION_DOWNLOAD_STATE_CHANGE = "com.dorletec.mid.launcher.action.DOWNLOAD_STATE_CHANGE";
	public static final String ACTION_CLASSIFY_START = "com.dorletec.mid.launcher.action.CLASSIFY_START";
	public static final String ACTION_CLASSIFY_DONE = "com.dorletec.mid.launcher.action.CLASSIFY_DONE";
	public static final String ACTION_CLASSIFY_FAIL = "com.dorletec.mid.launcher.action.CLASSIFY_FAIL";

	public static String getAction4DownloadStateChange() {
		return ACTION_DOWNLOAD_STATE_CHANGE;
	}
}
