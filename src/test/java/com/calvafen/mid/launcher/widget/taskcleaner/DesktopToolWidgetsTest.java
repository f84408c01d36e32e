/*
 * Adds three built-in desktop tools (cleaner, recent tasks and recent apps) through the launcher's
 * menu dialog. It drives each with memory, process and task data set on the ShadowActivityManager.
 * The cleaner's text and kill target, the state service's update, and the activities started from
 * the two list dialogs are all checked in one launcher run. Each step therefore relies on the
 * state the previous one left.
 */
package com.calvafen.mid.launcher.widget.taskcleaner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.LauncherRun;
import com.calvafen.mid.launcher.widget.recenttask.RecentTaskShortcut;
import com.calvafen.mid.launcher.widget.recentapps.RecentAppsShortcut;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DesktopToolWidgetsTest {
	/**
	 * Set by the test before add is called, since add reads it.
	 */
	private Launcher launcher;

	/** Adds built-in widget row `row` through the menu's widget dialog; returns the view with id. */
	private View add(int row, int id) throws Exception {
		// The options menu is prepared before showRuiDialog opens the widget list whose row is
		// clicked.
		launcher.onPrepareOptionsMenu(new RoboMenu(launcher));
		launcher.showRuiDialog();
		LauncherRun.clickRow(LauncherRun.latestList(), row);
		LauncherRun.settle();
		// The new widget is looked for on the current screen only, by the id it should hold,
		// inside each child.
		ViewGroup screen = (ViewGroup) launcher.getWorkspace().getChildAt(launcher.getWorkspace().getCurrentScreen());
		for (int i = 0; i < screen.getChildCount(); i++) {
			View v = screen.getChildAt(i).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		fail("widget row " + row + " not on the desktop");
		// fail throws, so this return is never reached.
		return null;
	}

	private static void memory(ShadowActivityManager am, long avail, long total) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = avail;
		info.totalMem = total;
		am.setMemoryInfo(info);
	}

	@Test
	public void cleanerRecentTasksAndRecentApps() throws Exception {
		launcher = LauncherRun.start().get();
		ShadowActivityManager am = shadowOf((ActivityManager) launcher.getSystemService(Context.ACTIVITY_SERVICE));
		// 100 MiB free of 400 MiB; the widget shows the used share, (400 - 100) / 400 = 75%.
		memory(am, 100L << 20, 400L << 20);
		CleanerShortcut cleaner = (CleanerShortcut) add(2, R.id.desktop_cleaner_view);
		assertEquals("75%", cleaner.getText().toString());

		// A tap kills what is off the white list and tells the result.
		CleanerUtilise.setWriteCleanerPackageName(launcher, new ArrayList<String>(Arrays.asList("com.android.mms")));
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
		p.pkgList = new String[] { "com.android.mms", "com.example.notes" };
		am.setProcesses(Arrays.asList(p));
		cleaner.performClick();
		assertEquals("com.example.notes", am.getBackgroundPackage());
		assertEquals(launcher.getString(R.string.taskCleaner_notsaveMemory), ShadowToast.getTextOfLatestToast());

		// The state service passes new figures to the widget.
		memory(am, 300L << 20, 400L << 20);
		// One start command makes the service pass on the new figures: 300 of 400 free gives (400
		// - 300) / 400 = 25%.
		Robolectric.buildService(CleanerStateService.class).create().startCommand(0, 1);
		LauncherRun.settle();
		assertEquals("25%", cleaner.getText().toString());

		// Recent tasks: a row brings its task back.
		ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
		task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(
				new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator"));
		am.setRecentTasks(Arrays.asList(task));
		// Tapping the added recent-task tool opens a list of the one task set above.
		add(3, R.id.desktop_recenttask_view).performClick();
		ListView list = LauncherRun.latestList();
		assertEquals(1, list.getAdapter().getCount());
		LauncherRun.clickRow(list, 0);
		assertEquals("com.android.calculator2", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());

		// Recent apps: lists the launchable apps; a row starts one.
		add(4, R.id.desktop_recentapps_view).performClick();
		list = LauncherRun.latestList();
		// At least six launchable apps are expected; row 0 must start an intent with the launcher
		// category.
		assertTrue(list.getAdapter().getCount() >= 6);
		LauncherRun.clickRow(list, 0);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.CATEGORY_LAUNCHER, started.getCategories().iterator().next());
	}
}
