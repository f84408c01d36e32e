/*
 * Tests classifying the installed launcher apps. setUp installs two packages with MAIN/LAUNCHER
 * activities in the shadow package manager, makes StandInServer the proxy, and records every
 * CLASSIFY_START, DONE and FAIL broadcast in answers. classify clears answers, calls
 * LauncherApplication.requestClassify and waits until the latest broadcast is no longer START.
 * table reads the stored categories from the Classifieds provider, and notificationText reads the
 * ID_CLASSIFY notification. Between calls, tests re-register the server's /classify/ handler or
 * remove the network to reach each result state.
 */
package com.calvafen.launcher.common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import com.calvafen.launcher.common.CommonTestSupport;
import com.calvafen.launcher.common.NotiManager;
import com.calvafen.launcher.common.R;
import com.calvafen.launcher.common.RContentHelper;
import com.calvafen.launcher.common.RLauncherSettings.Classifieds;
import com.calvafen.launcher.common.RuiIntent;
import com.calvafen.mid.launcher.LauncherApplication;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

/** Classifying the installed apps: LauncherApplication.requestClassify, ClassifyClient, the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyClientTest {
	/**
	 * The server's answer puts this package in category 103; NOTES is one it does not know.
	 */
	static final ComponentName PUZZLE = new ComponentName("com.example.game.puzzle", "com.example.game.puzzle.Main");
	static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.NotesActivity");

	Application app;
	StandInServer server;
	/**
	 * Filled by the receiver registered in setUp, in broadcast order.
	 */
	final List<Intent> answers = new CopyOnWriteArrayList<Intent>();

	@Before
	public void setUp() throws Exception {
		// Only NotiManager is reset, so its singleton uses this test's Application.
		CommonTestSupport.reset(NotiManager.class, "sInstance");
		app = RuntimeEnvironment.getApplication();
		server = CommonTestSupport.startStandInServer();
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// Each package gets an activity with a MAIN/LAUNCHER filter, so a query for launcher
		// activities finds both.
		for (ComponentName cn : new ComponentName[] { PUZZLE, NOTES }) {
			PackageInfo pkg = new PackageInfo();
			pkg.packageName = cn.getPackageName();
			pkg.applicationInfo = new ApplicationInfo();
			pkg.applicationInfo.packageName = cn.getPackageName();
			pm.installPackage(pkg);
			pm.addActivityIfNotPresent(cn);
			IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			pm.addIntentFilterForActivity(cn, launcher);
		}
		IntentFilter filter = new IntentFilter(RuiIntent.ACTION_CLASSIFY_START);
		filter.addAction(RuiIntent.ACTION_CLASSIFY_DONE);
		filter.addAction(RuiIntent.ACTION_CLASSIFY_FAIL);
		// RECEIVER_NOT_EXPORTED is passed as the flags argument to this registration.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				answers.add(intent);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Asks as the program does and waits for the final answer; returns it. */
	Intent classify() throws InterruptedException {
		// Clearing first makes answers hold only this request's broadcasts, so index 0 and last
		// refer to it.
		answers.clear();
		LauncherApplication.requestClassify(app, false, null);
		// START comes first, so the wait ends on DONE or FAIL. The emptiness check keeps last from
		// being called on an empty list.
		CommonTestSupport.waitFor(() -> !answers.isEmpty() && !last().getAction().equals(RuiIntent.ACTION_CLASSIFY_START));
		// One more pass handles work posted after the final broadcast, such as the notification.
		shadowOf(Looper.getMainLooper()).idle();
		return last();
	}

	/**
	 * Throws IndexOutOfBoundsException when answers is empty, for example when the wait timed out
	 * with no broadcast.
	 */
	Intent last() {
		return answers.get(answers.size() - 1);
	}

	String notificationText() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(NotiManager.ID_CLASSIFY);
		// Returns null when no notification is posted; a posted one with no text gives the string
		// "null".
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	Map<String, Integer> table() {
		Map<String, Integer> rows = new HashMap<String, Integer>();
		// Maps each flattened component name to its stored category code.
		Cursor c = app.getContentResolver().query(Classifieds.CONTENT_URI_NO_NOTIFICATION,
				new String[] { Classifieds.COMPONENT, Classifieds.CATEGORY_CODE }, null, null, null);
		while (c.moveToNext())
			rows.put(c.getString(0), c.getInt(1));
		c.close();
		return rows;
	}

	@Test
	public void classifiesTheInstalledApps() throws Exception {
		Intent done = classify();

		assertEquals(RuiIntent.ACTION_CLASSIFY_START, answers.get(0).getAction());
		assertEquals(RuiIntent.ACTION_CLASSIFY_DONE, done.getAction());
		assertEquals(ClassifyClient.STATE_DONE, done.getIntExtra("state", 0));
		// Without this class loader, the ClassifiedInfo items in the extras could not be read.
		done.setExtrasClassLoader(ClassifiedInfo.class.getClassLoader());
		Map<ComponentName, Integer> data = new HashMap<ComponentName, Integer>();
		for (ClassifiedInfo info : done.<ClassifiedInfo>getParcelableArrayListExtra("classifiedData"))
			data.put(info.component, info.category);
		assertEquals(Integer.valueOf(103), data.get(PUZZLE));
		// A package the server does not know is "other".
		assertEquals(Integer.valueOf(Classifieds.CATEGORY_OTHER), data.get(NOTES));
		// The result is also stored in the Classifieds table, keyed by flattened component.
		assertEquals(Integer.valueOf(103), table().get(PUZZLE.flattenToString()));
		assertTrue(RContentHelper.isClassified(app));
		assertEquals(app.getString(R.string.classify_done), notificationText());
	}

	@Test
	public void unnecessaryAndFailedClassifications() throws Exception {
		// The first run succeeds, so PUZZLE already has a category and NOTES stays "other".
		assertEquals(ClassifyClient.STATE_DONE, classify().getIntExtra("state", 0));

		// "Other" apps are asked for again; a bad answer is a server error.
		server.register("/classify/", ex -> StandInServer.send(ex, 200, "text/html", "<html>busy</html>"));
		// HTML is not a classification answer, so the request ends in a server error.
		Intent bad = classify();
		assertEquals(RuiIntent.ACTION_CLASSIFY_FAIL, bad.getAction());
		assertEquals(ClassifyClient.STATE_SERVER_ERROR, bad.getIntExtra("state", 0));
		assertEquals(app.getString(R.string.classify_failed), notificationText());
		// A server that answers other than 200 counts as a network error.
		server.register("/classify/", ex -> StandInServer.send(ex, 503, "text/plain", "down"));
		assertEquals(ClassifyClient.STATE_NETWORK_ERROR, classify().getIntExtra("state", 0));

		// Every app has a category: nothing is sent, and the user is told so.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// Removes the launcher filter from every activity except PUZZLE's. Only PUZZLE is left,
		// and it already has a category.
		for (ResolveInfo ri : app.getPackageManager().queryIntentActivities(main, 0))
			if (!ri.activityInfo.packageName.equals(PUZZLE.getPackageName()))
				shadowOf(app.getPackageManager()).clearIntentFilterForActivity(
						new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
		Intent unnecessary = classify();
		assertEquals(RuiIntent.ACTION_CLASSIFY_DONE, unnecessary.getAction());
		assertEquals(ClassifyClient.STATE_UNNECESSARY, unnecessary.getIntExtra("state", 0));
		// The user is told both by a toast and in the notification.
		assertEquals(app.getString(R.string.classify_unnecessary), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.classify_unnecessary), notificationText());

		// No network: failed at once, not started.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent offline = classify();
		// Only the FAIL broadcast was sent; no START came before it.
		assertEquals(1, answers.size());
		assertEquals(RuiIntent.ACTION_CLASSIFY_FAIL, offline.getAction());
		assertEquals(ClassifyClient.STATE_NETWORK_ERROR, offline.getIntExtra("state", 0));
	}
}
