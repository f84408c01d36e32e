package com.calvafen.mid.launcher;

import android.appwidget.AppWidgetHost;
import android.content.Context;

/**
 * The home screen's widget host.
 */
public class LauncherAppWidgetHost extends AppWidgetHost {
	public LauncherAppWidgetHost(Context context, int hostId) {
		super(context, hostId);
	}
}
