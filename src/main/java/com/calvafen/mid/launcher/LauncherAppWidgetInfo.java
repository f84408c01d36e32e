package com.calvafen.mid.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.ContentValues;

/**
 * An app widget on the desktop.
 */
public class LauncherAppWidgetInfo extends ItemInfo {

	/**
	 * Identifier for this widget when talking with AppWidgetManager.
	 */
	public int appWidgetId;

	/**
	 * The view of the widget while it is bound.
	 */
	public AppWidgetHostView hostView = null;

	public LauncherAppWidgetInfo(int appWidgetId) {
		itemType = LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
		this.appWidgetId = appWidgetId;
	}

	@Override
	void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		values.put(LauncherSettings.Favorites.APPWIDGET_ID, appWidgetId);
	}

	@Override
	void unbind() {
		super.unbind();
		hostView = null;
	}

	@Override
	public String toString() {
		return "AppWidget(id=" + appWidgetId + ")";
	}
}
