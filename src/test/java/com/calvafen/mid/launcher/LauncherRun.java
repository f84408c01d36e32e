package com.calvafen.mid.launcher;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calvafen.launcher.common.RLauncherSettings.Classifieds;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServer;

/** Starts the launcher as LauncherStart does, for tests in other packages; finds dialog lists. */
public class LauncherRun {
	public static StandInServer server;

	public static ActivityController<Launcher> start() throws Exception {
		// The launcher keeps its preferences in statics for the process; start as a new install.
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		UtiliesDimension.getsPreferences(app).edit().clear().commit();
		UtiliesDimension.getBackUpPreferences(app).edit().clear().commit();
		UtiliesDimension.getInstance(app, true);
		if (server == null) {
			server = StandInServer.start();
		}
		server.useAsProxy();
		ActivityController<Launcher> c = Robolectric.buildActivity(Launcher.class).setup();
		LauncherStart.settle();
		return c;
	}

	public static void settle() throws InterruptedException {
		LauncherStart.settle();
	}

	/** The list view of the latest dialog, or null. */
	public static ListView latestList() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null ? null : findList(d.getWindow().getDecorView());
	}

	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** Presses a dialog button; the dialog runs its listener from the main looper. */
	public static void press(Dialog d, int which) {
		((android.app.AlertDialog) d).getButton(which).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Lets the workspace finish a snap, as frames drawn over time would. */
	public static void finishScroll(Workspace workspace) {
		for (int i = 0; i < 100; i++) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			workspace.computeScroll();
		}
	}

	/** Adds the built-in widget of the given row through the add dialog (its fourth row lists them). */
	public static void addBuiltInWidget(Launcher launcher, int row) {
		launcher.addItems();
		clickRow(latestList(), 3);
		clickRow(latestList(), row);
	}

	/** Clicks row i of a dialog list as a tap would. */
	public static void clickRow(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		if (row.hasOnClickListeners()) {
			row.performClick();
		} else {
			list.performItemClick(row, i, list.getAdapter().getItemId(i));
		}
	}

	/**
	 * The app's saved hideFlag (0 hidden, 1 shown, -1 no row) once it reads 0 or 2 s have passed: the drawer and the menu
	 * save a hide on a thread of their own, and it lands within the test, not in the next test's database.
	 */
	public static int savedHideFlag(Context context, ComponentName app) throws InterruptedException {
		int flag = -1;
		for (int i = 0; i < 100 && flag != 0; i++) {
			Thread.sleep(20);
			Cursor c = context.getContentResolver().query(Classifieds.CONTENT_URI_NO_NOTIFICATION,
					new String[] { Classifieds.HIDE_FLAG }, Classifieds.COMPONENT + "=?",
					new String[] { app.flattenToString() }, null);
			flag = c.moveToFirst() ? c.getInt(0) : -1;
			c.close();
		}
		return flag;
	}
}
