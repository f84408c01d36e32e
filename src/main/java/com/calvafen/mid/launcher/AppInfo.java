package com.calvafen.mid.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import com.calvafen.mid.launcher.bitmapmanager.BitmapCache;

/**
 * An application in the all-apps list.
 */
public class AppInfo extends IconItemInfo {

	/**
	 * Application flag: the application is installed by the user (not part of the system image).
	 */
	static final int DOWNLOADED_FLAG = 1;

	/**
	 * Application flag: the application is an updated system application.
	 */
	static final int UPDATED_SYSTEM_APP_FLAG = 2;

	/**
	 * The intent used to start the application; the same object getIntent() gives.
	 */
	public Intent intent;

	int flags = 0;

	AppInfo() {
		itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_SHORTCUT;
	}

	public AppInfo(ResolveInfo info, BitmapCache bitmapCache) {
		final String packageName = info.activityInfo.applicationInfo.packageName;
		componentName = new ComponentName(packageName, info.activityInfo.name);
		container = -1;
		setActivity(componentName, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		int appFlags = info.activityInfo.applicationInfo.flags;
		if ((appFlags & ApplicationInfo.FLAG_SYSTEM) == 0) {
			flags |= DOWNLOADED_FLAG;
			if ((appFlags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
				flags |= UPDATED_SYSTEM_APP_FLAG;
			}
		}
		bitmapCache.getIconAndTitle(this, info);
	}

	public AppInfo(AppInfo info) {
		super(info);
		componentName = info.componentName;
		title = info.title == null ? null : info.title.toString();
		intent = info.intent == null ? null : new Intent(info.intent);
		category = info.category;
		flags = info.flags;
		isWriteClearn = info.isWriteClearn;
	}

	@Override
	public Intent getIntent() {
		return intent;
	}

	final void setActivity(ComponentName className, int launchFlags) {
		intent = makeLaunchIntent(className, launchFlags);
		itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION;
	}

	/**
	 * The intent that starts the component from the launcher: MAIN, category LAUNCHER, the given
	 * launch flags.
	 */
	static Intent makeLaunchIntent(ComponentName className, int launchFlags) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(className);
		intent.setFlags(launchFlags);
		return intent;
	}

	public int getFlag() {
		return flags;
	}

	public ShortcutInfo makeShortcut() {
		return new ShortcutInfo(this);
	}

	@Override
	public String toString() {
		return "AppInfo(title=" + title + " component=" + componentName + " category=" + category + ")";
	}
}
