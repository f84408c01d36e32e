/*
 * Stands in for the device around the launcher. It registers a fixed set of launchable apps with
 * the shadow package manager, then drains the launcher's loader thread and the main looper while
 * drawing every window. In its one test it starts the launcher, saves a PNG of the window and
 * prints each screen, the dock and the drawer's app count. installApps runs from the test
 * application before the launcher starts its own work. The package's other tests use settle,
 * idleLoader and describe, and compare describe strings to check layouts.
 */
package com.calvafen.mid.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import standin.StandInServer;

/**
 * The start: does the host's part for the launcher under Robolectric and shows what is on the screen.
 * Run with: mvn -B test -Dtest=LauncherStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {
	/**
	 * Each row is package, activity simple name and label. The component class joins the first two
	 * with a dot, so com.android.browser and BrowserActivity give
	 * com.android.browser.BrowserActivity. The label becomes both the application label and the
	 * activity label.
	 */
	static final String[][] APPS = {
		{"com.android.browser", "BrowserActivity", "Browser"},
		{"com.android.calculator2", "Calculator", "Calculator"},
		{"com.android.camera", "Camera", "Camera"},
		{"com.android.contacts", "DialtactsActivity", "Phone"},
		{"com.android.mms", "ConversationList", "Messaging"},
		{"com.example.notes", "NotesActivity", "Notes"},
	};

	/** Tells the package manager about a few launchable apps, as the device's installed apps (TestLauncherApplication). */
	static void installApps(Context context) {
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		for (String[] app : APPS) {
			ComponentName cn = new ComponentName(app[0], app[0] + "." + app[1]);
			PackageInfo pkg = new PackageInfo();
			pkg.packageName = app[0];
			pkg.applicationInfo = new ApplicationInfo();
			pkg.applicationInfo.packageName = app[0];
			pkg.applicationInfo.name = app[2];
			pkg.applicationInfo.nonLocalizedLabel = app[2];
			pm.installPackage(pkg);
			ActivityInfo activity = pm.addActivityIfNotPresent(cn);
			activity.nonLocalizedLabel = app[2];
			// The MAIN filter with the LAUNCHER category is what lets the activity show up when
			// the launcher asks the package manager for launchable activities.
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			pm.addIntentFilterForActivity(cn, filter);
		}
	}

	/** Waits until the loader's queue has run. */
	static void idleLoader() {
		// The loader thread is looked up by name among all live threads, not held by reference.
		// Only a HandlerThread named launcher-loader is drained; if none exists yet, the call does
		// nothing.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof HandlerThread && "launcher-loader".equals(thread.getName())) {
				shadowOf(((HandlerThread) thread).getLooper()).idle();
			}
		}
	}

	/**
	 * Runs the loader's queue, then the main looper and its clock, while the loader binds everything, and draws each window
	 * as the display would, so that scrolls and animations that advance on draw go on.
	 */
	public static void settle() throws InterruptedException {
		// Each of forty rounds drains the loader first, since its results are posted to the main
		// looper for binding, then advances the main looper by 50 ms. In total that is 2 s of
		// looper time and at least 0.8 s of real sleep.
		for (int i = 0; i < 40; i++) {
			idleLoader();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
				// Windows not yet laid out have zero size, and a bitmap cannot be created with a
				// zero width or height, so they are skipped.
				if (window.getWidth() > 0 && window.getHeight() > 0) {
					window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
				}
			}
			// The real sleep gives threads that no looper drives time to post their results before
			// the next round.
			Thread.sleep(20);
		}
	}

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start();
		server.useAsProxy();
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		settle();

		View root = launcher.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		canvas.drawColor(Color.DKGRAY); // the system draws the wallpaper behind the launcher's window
		root.draw(canvas);
		File png = new File(System.getProperty("buildDir", "target"), "launcher.png"); // target/, or -DbuildDir
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		Workspace workspace = launcher.getWorkspace();
		System.out.println("screens: " + workspace.getChildCount() + ", current: " + workspace.getCurrentScreen());
		for (int s = 0; s < workspace.getChildCount(); s++) {
			System.out.println("  screen " + s + ": " + describe((ViewGroup) workspace.getChildAt(s)));
		}
		System.out.println("dock: " + describe(launcher.getDockBar()));
		System.out.println("drawer apps: " + launcher.getModel().getAllAppsList().data.size());
		System.out.println("screenshot: " + png);
		server.stop();
	}

	static String describe(ViewGroup group) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			Object tag = child.getTag();
			// An item prints as its title and cell, such as Browser (0,1); a folder prints as
			// folder plus its title, and any other item as its class name. Untagged view groups
			// are searched recursively and untagged leaves add nothing, so equal strings mean the
			// same items at the same cells in the same child order.
			if (tag instanceof ItemInfo) {
				ItemInfo info = (ItemInfo) tag;
				sb.append(tag instanceof IconItemInfo ? ((IconItemInfo) tag).title
						: tag instanceof FolderInfo ? "folder " + ((FolderInfo) tag).title : tag.getClass().getSimpleName())
						.append(" (").append(info.cellX).append(",").append(info.cellY).append(") ");
			} else if (child instanceof ViewGroup) {
				sb.append(describe((ViewGroup) child));
			}
		}
		return sb.toString();
	}
}
