/*
 * Builds item descriptions for the launcher's built-in widgets, each with its item type, its size
 * in grid cells and the layout resource for that widget kind. Most factories give a fixed size;
 * only the search widget's width depends on the device grid and orientation.
 */
package com.calvafen.mid.launcher;

import android.content.Context;

import com.dorletec.mid.launcher.R;

public class CustomWidget extends ItemInfo {
    int layoutResource;

    static CustomWidget makeWeatherWidget() {
        CustomWidget w = new CustomWidget();
        w.itemType = LauncherSettings.Favorites.ITEM_TYPE_WIDGET_WEATHER;
        // Weather is the only fixed-size widget larger than one cell: three cells across and two
        // down.
        w.spanX = 3;
        w.spanY = 2;
        w.layoutResource = R.layout.widget_weather;
        return w;
    }
    static CustomWidget makeSwitcherWidget() {
        CustomWidget w = new CustomWidget();
        w.itemType = LauncherSettings.Favorites.ITEM_TYPE_WIDGET_SWITHCER;
        w.spanX = 1;
        w.spanY = 1;
        w.layoutResource = R.layout.widget_switcher_small;
        return w;
    }
    static CustomWidget makeCleanerWidget() {
        CustomWidget w = new CustomWidget();
        w.itemType = LauncherSettings.Favorites.ITEM_TYPE_WIDGET_CLEANER;
        w.spanX = 1;
        w.spanY = 1;
        w.layoutResource = R.layout.cleaner_view_desktop;
        return w;
    }
    static CustomWidget makeRecentTaskWidget() {
        CustomWidget w = new CustomWidget();
        w.itemType = LauncherSettings.Favorites.ITEM_TYPE_WIDGET_RECENTTASK;
        w.spanX = 1;
        w.spanY = 1;
        w.layoutResource = R.layout.widget_recenttask;
        return w;
    }
    static CustomWidget makeRecentAppsWidget() {
        CustomWidget w = new CustomWidget();
        w.itemType = LauncherSettings.Favorites.ITEM_TYPE_WIDGET_RECENTAPPS;
        w.spanX = 1;
        w.spanY = 1;
        w.layoutResource = R.layout.widget_recentapps;
        return w;
    }
    public  static CustomWidget makeSearchWidget(Context context) {
        CustomWidget w = new CustomWidget();
        w.itemType = LauncherSettings.Favorites.ITEM_TYPE_WIDGET_SEARCH;

        UtiliesDimension uti = UtiliesDimension.getInstance(context);
        // Spans a full row: the short-axis cell count in portrait and the long-axis count in
        // landscape. With 4 cells on the short axis, a portrait search widget gets spanX 4.
        w.spanX = uti.isPortrait() ? uti.getShortAxisCells() : uti.getLongAxisCells();
        w.spanY = 1;
        w.layoutResource = R.layout.widget_search;
        return w;
    }
}
