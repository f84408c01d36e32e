package com.calvafen.mid.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;

/**
 * An application or shortcut on the desktop, in the dock or in a folder.
 */
public class ShortcutInfo extends IconItemInfo {

	/**
	 * The intent used to start the application; the same object getIntent() gives.
	 */
	public Intent intent;

	public ShortcutInfo() {
		itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_SHORTCUT;
	}

	public ShortcutInfo(AppInfo info) {
		super(info);
		title = info.title == null ? null : info.title.toString();
		intent = new Intent(info.intent);
		componentName = info.componentName;
		category = info.category;
		itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION;
	}

	@Override
	public Intent getIntent() {
		return intent;
	}

	/**
	 * Creates the application intent for the given component and the launch flags.
	 */
	final void setActivity(ComponentName className, int launchFlags) {
		intent = AppInfo.makeLaunchIntent(className, launchFlags);
		componentName = className;
		itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION;
	}

	@Override
	void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		values.put(LauncherSettings.BaseLauncherColumns.TITLE, title != null ? title.toString() : null);
		values.put(LauncherSettings.BaseLauncherColumns.INTENT, intent != null ? intent.toUri(0) : null);
		values.put(LauncherSettings.BaseLauncherColumns.ICON_TYPE,
				LauncherSettings.BaseLauncherColumns.ICON_TYPE_RESOURCE);
	}

	@Override
	public String toString() {
		return "ShortcutInfo(title=" + title + " intent=" + intent + " " + super.toString() + ")";
	}
}
