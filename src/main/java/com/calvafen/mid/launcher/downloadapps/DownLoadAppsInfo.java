package com.calvafen.mid.launcher.downloadapps;

import android.content.ComponentName;
import android.content.Intent;

import com.calvafen.mid.launcher.ShortcutInfo;

/**
 * A desktop place holder (item type 1016) for an app that is downloaded on demand.
 */
public class DownLoadAppsInfo extends ShortcutInfo {
	public static final int ITEM_TYPE_DOWNLOAD_APPS = 1016;
	public static final int STATE_NONE = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_DOWNLOADED = 2;

	/** Drawable shown as the icon. */
	public int imgres;
	public String downloadUrl;
	/** The downloaded APK, once there is one. */
	public String path;
	public int state = STATE_NONE;

	public DownLoadAppsInfo() {
		itemType = ITEM_TYPE_DOWNLOAD_APPS;
	}

	public void setComponent(ComponentName component) {
		componentName = component;
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(component);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	}
}
