/*
 * Checks the app store screen end to end against a local test server that each test starts and
 * routes traffic through. The main test follows one app through the whole flow. The app is listed
 * with its icon, confirmed in a dialog and handed to DownloadService, and the finished file's
 * notification leads to the installer. A faked system install then makes the app show in the
 * Launcher's drawer. A second test has the server fail and expects a toast and an empty list.
 * Background work is waited for by polling conditions while idling the main looper.
 */
package com.calvafen.mid.launcher.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.calvafen.launcher.common.download.DownloadService;
import com.calvafen.mid.launcher.AppInfo;
import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.LauncherStart;
import com.calvafen.mid.launcher.downloadapps.DownLoadAppsInfo;
import com.calvafen.mid.launcher.downloadapps.SessionApps;
import com.calvafen.mid.launcher.standard.DummyActivity;
import com.dorletec.mid.launcher.R;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import standin.RecommendHandler;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppStoreHomeTest {
	/**
	 * Started fresh before each test and stopped after it, so no test sees another's server.
	 */
	private StandInServer server;
	private Application app;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StandInServer.start();
		server.useAsProxy();
	}

	@After
	public void stop() {
		// Puts the shared static response mode back to normal, since serverErrorToasts switches it
		// to "error" and later tests would otherwise get failures.
		RecommendHandler.mode = "ok";
		server.stop();
	}

	/** Runs the main looper until c holds, for at most 5 s; whether it holds. */
	private static boolean await(BooleanSupplier c) throws InterruptedException {
		// Idling lets callbacks that background threads post to the main looper run. The loop
		// makes 200 passes of 25 ms, which gives the 5 s bound.
		for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// Checked once more after the loop, so a condition that came true during the last sleep
		// still counts.
		return c.getAsBoolean();
	}

	/** Lists the stand-in's apps with icons, downloads one, hands the file to the installer; once installed it is in the drawer. */
	@Test
	public void listDownloadAndInstall() throws Exception {
		ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
		Launcher launcher = home.get();
		LauncherStart.settle();
		home.pause().stop(); // the store comes to the front
		final AppStoreHome store = Robolectric.buildActivity(AppStoreHome.class).setup().get();
		// The server's list holds three apps, loaded asynchronously after the activity is set up.
		assertTrue(await(() -> store.getItems().size() == 3));
		assertEquals("Blocks", store.getItems().get(0).title);

		final GridView grid = (GridView) store.findViewById(R.id.appstore_item_gridview);
		// The GridView creates its child views only during layout, and nothing lays it out here,
		// so without this measure and layout getChildAt(0) would be null.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 800);
		// Icons load asynchronously, so this waits until the first cell's ImageView holds a bitmap
		// rather than its initial drawable.
		assertTrue(await(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.icon)).getDrawable() instanceof BitmapDrawable));

		// tap the first app, confirm: the download service is asked for it, the session keeps it
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the positive button posted before the started services are inspected.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(app).getNextStartedService();
		// Other services may be started first, so queued start intents are skipped until the one
		// aimed at DownloadService.
		while (download != null && !DownloadService.class.getName().equals(download.getComponent().getClassName())) {
			download = shadowOf(app).getNextStartedService();
		}
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		ComponentName blocks = new ComponentName("com.example.game.blocks", "com.example.game.blocks.Main");
		final SessionApps session = SessionApps.getInstance(app);
		// Gives the app's position in the session list, or -1 if the session does not hold it.
		final int index = session.isDownLoadMyApps(blocks);
		assertNotEquals(-1, index);
		assertEquals(DownLoadAppsInfo.STATE_DOWNLOADING, session.getApps(index).state);

		// the service fetches it; the launcher records the file
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		assertTrue(await(() -> session.getApps(index).state == DownLoadAppsInfo.STATE_DOWNLOADED));
		String path = session.getApps(index).path;
		assertTrue(new File(path).length() > 0);

		// the finished download's notification opens the installer step
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent install = null;
		// All posted notifications are scanned, and the last one whose content intent carries
		// ACTION_INSTALL is kept.
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (n.contentIntent != null) {
				Intent saved = shadowOf(n.contentIntent).getSavedIntent();
				if (DownloadService.ACTION_INSTALL.equals(saved.getAction())) {
					install = saved;
				}
			}
		}
		assertNotNull(install);
		// Lets the package manager report that this app may request package installs before
		// DummyActivity handles the install intent.
		shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
		DummyActivity dummy = Robolectric.buildActivity(DummyActivity.class, install).setup().get();
		Intent view = shadowOf(dummy).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertEquals(path, view.getData().getPath());

		// the system installs it and says so: the downloaded app appears in the drawer
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// The package and its activity are registered with a MAIN/LAUNCHER filter, so queries for
		// launchable activities find it as if it were really installed.
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = blocks.getPackageName();
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = blocks.getPackageName();
		pm.installPackage(pkg);
		pm.addActivityIfNotPresent(blocks).nonLocalizedLabel = "Blocks";
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(blocks, main);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + blocks.getPackageName())));
		LauncherStart.settle();
		// Brings the launcher back to the front so it reloads with the newly added package.
		home.restart().start().resume(); // Home
		LauncherStart.settle();
		assertNotEquals(-1, launcher.getModel().getAllAppsList().indexOf(blocks));
		View icon = viewOf(launcher.getAllApps2D().getAppWorkspace(), blocks);
		assertNotNull(icon);
		assertEquals(View.VISIBLE, icon.findViewById(R.id.top_right_icon).getVisibility()); // marked new
	}

	/** The view in v that stands for the app cn, or null. */
	private static View viewOf(View v, ComponentName cn) {
		// A view tagged with an AppInfo is treated as a leaf: it matches or gives null, and its
		// children are never searched.
		if (v.getTag() instanceof AppInfo) {
			return cn.equals(((AppInfo) v.getTag()).componentName) ? v : null;
		}
		View found = null;
		// The search is depth-first and stops at the first match; a view that is not a ViewGroup
		// ends the recursion with null.
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			found = viewOf(((ViewGroup) v).getChildAt(i), cn);
		}
		return found;
	}

	/** A server error shows a toast and an empty list. */
	@Test
	public void serverErrorToasts() throws Exception {
		RecommendHandler.mode = "error";
		final AppStoreHome store = Robolectric.buildActivity(AppStoreHome.class).setup().get();
		// Waits for the failure response to reach the main thread and raise a toast.
		assertTrue(await(() -> ShadowToast.getLatestToast() != null));
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, store.getItems().size());
	}

}
