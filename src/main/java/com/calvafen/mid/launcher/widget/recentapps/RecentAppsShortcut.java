/*
 * The recent apps widget builds its list from launcher activities rather than from running tasks.
 * Each tap collects the launcher activities of other installed packages, orders them by the
 * package's last update time with the newest first, keeps the first twelve and hands them as start
 * intents to RecentTaskShortcut.showAppsDialog, which shows the list and starts the chosen row.
 */
package com.calvafen.mid.launcher.widget.recentapps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.AttributeSet;
import android.view.View;

import com.calvafen.mid.launcher.DragController;
import com.calvafen.mid.launcher.widget.WidgetShortcut;
import com.calvafen.mid.launcher.widget.recenttask.RecentTaskShortcut;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The recent apps widget: a tap lists the most recently installed or updated apps, and a row
 * starts its app.
 */
public class RecentAppsShortcut extends WidgetShortcut {
	/**
	 * Upper bound on the rows passed to the dialog; the dialog may show fewer if an intent no
	 * longer resolves.
	 */
	private static final int MAX_APPS = 12;
	private DragController mDragController;

	public RecentAppsShortcut(Context context, AttributeSet attrs) {
		super(context, attrs, R.drawable.widget_recentapps_icon);
		setText(R.string.recentApps_logo);
	}

	public void setDragController(DragController dragController) {
		mDragController = dragController;
	}

	@Override
	public void onClick(View v) {
		Context context = getContext();
		final PackageManager pm = context.getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		// Every activity that would appear in an app drawer, so a package with two launcher
		// activities gives two rows.
		List<ResolveInfo> apps = pm.queryIntentActivities(main, 0);
		final HashMap<String, Long> updated = new HashMap<String, Long>();
		ArrayList<ResolveInfo> list = new ArrayList<ResolveInfo>();
		for (ResolveInfo info : apps) {
			String pkg = info.activityInfo.packageName;
			// The launcher's own entries are left out of the list.
			if (pkg.equals(context.getPackageName())) {
				continue;
			}
			// The time is stored before the row is added, so every ResolveInfo in list has a key
			// in updated and the comparator's unboxing never meets null; a package that has
			// vanished since the query is dropped.
			try {
				updated.put(pkg, pm.getPackageInfo(pkg, 0).lastUpdateTime);
			} catch (PackageManager.NameNotFoundException e) {
				continue;
			}
			list.add(info);
		}
		Collections.sort(list, new Comparator<ResolveInfo>() {
			@Override
			public int compare(ResolveInfo a, ResolveInfo b) {
				long ta = updated.get(a.activityInfo.packageName);
				long tb = updated.get(b.activityInfo.packageName);
				// Descending order: for times 200 and 100 the comparator returns -1 for (200,
				// 100), so the newer app comes first.
				return ta < tb ? 1 : (ta > tb ? -1 : 0);
			}
		});
		ArrayList<Intent> intents = new ArrayList<Intent>();
		// Stops at whichever comes first, the end of the list or MAX_APPS; 5 apps give 5 rows, 30
		// give 12.
		for (int i = 0; i < list.size() && i < MAX_APPS; i++) {
			// Copying main keeps ACTION_MAIN and CATEGORY_LAUNCHER, and the explicit class name
			// pins the exact activity.
			Intent intent = new Intent(main);
			intent.setClassName(list.get(i).activityInfo.packageName, list.get(i).activityInfo.name);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intents.add(intent);
		}
		RecentTaskShortcut.showAppsDialog(context, R.string.recentApps_content_title, intents);
	}
}
