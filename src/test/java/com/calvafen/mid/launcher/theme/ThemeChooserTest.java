/*
 * Drives the theme chooser end to end. The launcher's menu opens it, and its local page lists the
 * launcher's own theme plus any installed theme packages. Picking a theme stores it and restarts
 * the home screen, package broadcasts add or drop list entries and rows in the RuiTheme table, and
 * the online page pages through the server's list and starts downloads. The static helpers are
 * also used by ThemeDownLoadJsonTaskTest. One server kept in LauncherRun.server is shared by every
 * test in the run.
 */
package com.calvafen.mid.launcher.theme;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.calvafen.launcher.common.download.DownloadInfo;
import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.LauncherSettings;
import com.calvafen.mid.launcher.UtiliesDimension;
import com.dorletec.mid.launcher.R;
import com.calvafen.mid.launcher.LauncherRun;
import com.calvafen.mid.launcher.menu.MenuManager;
import com.calvafen.mid.launcher.menu.TabMenu;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import standin.StandInServer;
import standin.ThemeHandler;

@RunWith(RobolectricTestRunner.class)
public class ThemeChooserTest {
	/**
	 * Package name of the theme the tests install and pick.
	 */
	static final String BLUE = "com.dorletec.mid.launcher.theme.blue";

	/** A launchable theme package, as the package manager knows it; its resources are the launcher's own. */
	static void installTheme(String pkg) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// Copying the launcher's ApplicationInfo makes the theme package resolve to the launcher's
		// own resources. The uid is then bumped so the package does not share the launcher's uid.
		info.applicationInfo = new ApplicationInfo(RuntimeEnvironment.getApplication().getApplicationInfo());
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.uid += 1;
		pm.installPackage(info);
		// A MAIN/LAUNCHER activity is what makes the package show up in launcher-intent queries.
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(cn);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(cn, filter);
	}

	/** Opens the launcher's menu and clicks the item with that id; returns the started intent. */
	public static Intent menuClick(Launcher launcher, boolean outside, int page, String id) throws Exception {
		// The menu keeps its TabMenu in a private field, so reflection reaches it. The root's
		// third child holds one GridView per menu page.
		launcher.showMenu(outside);
		Field f = MenuManager.class.getDeclaredField("tabMenu");
		f.setAccessible(true);
		ViewGroup root = (ViewGroup) ((TabMenu) f.get(launcher.getMenuManager())).getContentView();
		GridView g = (GridView) ((ViewGroup) root.getChildAt(2)).getChildAt(page);
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			// Builds each cell through the adapter so its tag can be compared with id. The first
			// match is clicked, and the activity it started is returned, or null if it started
			// none.
			View cell = g.getAdapter().getView(i, null, g);
			if (id.equals(cell.getTag())) {
				g.performItemClick(cell, i, i);
				return shadowOf(launcher).getNextStartedActivity();
			}
		}
		// Fails the test when no cell carries that tag, rather than returning null.
		throw new AssertionError("no menu item " + id);
	}

	/**
	 * Each round drains the main looper, then sleeps 20 ms so background threads can post their
	 * results before the next round. For example, idle(5) spends at least 100 ms sleeping.
	 */
	static void idle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The chooser's page at position (the pager's fragment tag). */
	static Fragment page(RuiThemeChooseActivity a, int position) {
		// This is the tag that the support FragmentPagerAdapter gives a page: "android:switcher:",
		// the pager id, ":" and the position.
		return a.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.theme_pager + ":" + position);
	}

	static GridView grid(Fragment f) {
		View v = ((ViewGroup) f.getView()).getChildAt(0);
		// The local page's first child is the GridView itself, while the online page wraps it in a
		// layout that holds theme_network_gridview.
		GridView g = (GridView) (v instanceof GridView ? v : v.findViewById(R.id.theme_network_gridview));
		// A fixed 480x800 measure and layout makes the grid create its cells, so getChildAt
		// returns views to click and inspect.
		g.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		g.layout(0, 0, 480, 800);
		return g;
	}

	/** The menu opens the chooser; it lists the launcher's own theme (in use) and the installed one, with icons. */
	@Test
	public void menuOpensChooserWithLocalThemes() throws Exception {
		installTheme(BLUE);
		Launcher launcher = LauncherRun.start().get();
		// No theme has been chosen yet, so the preference is still unset.
		assertNull(launcher.getPreferences(Context.MODE_PRIVATE).getString("theme_package", null));
		Intent intent = menuClick(launcher, true, 0, "103");
		assertEquals(RuiThemeChooseActivity.class.getName(), intent.getComponent().getClassName());
		RuiThemeChooseActivity chooser = Robolectric.buildActivity(RuiThemeChooseActivity.class, intent).setup().get();
		GridView g = grid(page(chooser, 0));
		// Two entries are expected: the launcher's own theme first, with flag 1 marking it in use,
		// and BLUE second.
		assertEquals(2, g.getAdapter().getCount());
		ThemeLocalData first = (ThemeLocalData) g.getAdapter().getItem(0);
		assertEquals(launcher.getPackageName(), first.getPackageName());
		assertEquals(1, first.getFlag());
		assertTrue(ThemeLocalDataFactory.getThemeTime(first.getDate()) > 0);
		assertEquals(BLUE, ((ThemeLocalData) g.getAdapter().getItem(1)).getPackageName());
		for (int i = 0; i < 2; i++)
			assertNotNull(loadedImage(g, i));
	}

	/** Picking a theme marks it in use, restarts the home screen, and the new home screen applies it. */
	@Test
	public void pickedThemeIsRememberedAndApplied() throws Exception {
		// The server is set up before the chooser starts, so its online page's requests reach it.
		server();
		installTheme(BLUE);
		RuiThemeChooseActivity chooser = Robolectric.buildActivity(RuiThemeChooseActivity.class).setup().get();
		idle(5);
		GridView g = grid(page(chooser, 0));
		assertEquals(BLUE, ((ThemeLocalData) g.getAdapter().getItem(1)).getPackageName());
		g.getChildAt(1).performClick();
		// Picking a theme asks for confirmation; the positive button applies it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(1);
		Intent restart = shadowOf(chooser).getNextStartedActivity();
		assertEquals(Launcher.class.getName(), restart.getComponent().getClassName());
		assertEquals(BLUE, restart.getStringExtra("packageName"));
		assertEquals(BLUE, ThemeXmlParse.getUsedThemePackage(chooser));
		// After the pick, the theme in use is listed first with flag 1, and the previous entry at
		// position 1 drops to flag 0.
		ThemeLocalData first = (ThemeLocalData) g.getAdapter().getItem(0);
		assertEquals(BLUE, first.getPackageName());
		assertEquals(1, first.getFlag());
		assertEquals(0, ((ThemeLocalData) g.getAdapter().getItem(1)).getFlag());

		// A fresh launcher start reads the chosen theme: it saves it as lastThemePackage and,
		// through the theme's wallpaper, under theme_package.
		Launcher launcher = LauncherRun.start().get();
		assertEquals(BLUE, UtiliesDimension.getsPreferences(launcher).getString("lastThemePackage", null));
		// the wallpaper of the changed theme was set
		assertEquals(BLUE, launcher.getPreferences(Context.MODE_PRIVATE).getString("theme_package", null));
		assertNotNull(launcher.findViewById(R.id.dockbar_background).getBackground());
	}

	/** A theme package installed or removed joins or leaves the open list (through the model's package receiver). */
	@Test
	public void installedAndRemovedThemePackagesFollowTheList() throws Exception {
		server();
		RuiThemeChooseActivity chooser = Robolectric.buildActivity(RuiThemeChooseActivity.class).setup().get();
		idle(5);
		GridView g = grid(page(chooser, 0));
		// Only the launcher's own theme is listed before any theme package is installed.
		assertEquals(1, g.getAdapter().getCount());
		String green = "com.dorletec.mid.launcher.theme.green";
		installTheme(green);
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, green);
		// A package without the launcher entry point is not a theme, so the count stays 2.
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notatheme");
		assertEquals(2, g.getAdapter().getCount());
		assertEquals(green, ((ThemeLocalData) g.getAdapter().getItem(1)).getPackageName());
		// The table follows the list: one row per listed theme.
		assertEquals(2, themeRows(chooser));
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, green);
		assertEquals(1, g.getAdapter().getCount());
		assertEquals(1, themeRows(chooser));
	}

	static void packageBroadcast(String action, String pkg) throws InterruptedException {
		// The data URI "package:<name>" has the form that package broadcasts carry; idle(3) lets
		// the receiver and the list reload run.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
		idle(3);
	}

	static int themeRows(Context context) {
		Cursor c = context.getContentResolver().query(LauncherSettings.RuiTheme.CONTENT_URI_NO_NOTIFICATION,
				null, null, null, null);
		// The row count of the theme table; the cursor is closed before returning.
		int n = c.getCount();
		c.close();
		return n;
	}

	static void server() throws Exception {
		// Started once and kept in LauncherRun.server, so later tests reuse it. useAsProxy runs on
		// every call, not only the first.
		if (LauncherRun.server == null)
			LauncherRun.server = StandInServer.start();
		LauncherRun.server.useAsProxy();
	}

	/** Waits (bounded) until cell i of the grid has its image loaded (its progress bar gone); returns the image. */
	static Bitmap loadedImage(GridView g, int i) throws InterruptedException {
		// At most 500 rounds, each with a 20 ms sleep, so the wait stops after roughly 10 s. A
		// cell counts as loaded once its progress bar is GONE and it shows a bitmap. The method
		// returns null on timeout, so callers' assertions fail instead of hanging.
		for (int n = 0; n < 500; n++) {
			View cell = g.getChildAt(i);
			ImageView image = (ImageView) cell.findViewById(R.id.theme_imageview);
			if (cell.findViewById(R.id.theme_progress).getVisibility() == View.GONE
					&& image.getDrawable() instanceof BitmapDrawable)
				return ((BitmapDrawable) image.getDrawable()).getBitmap();
			idle(1);
		}
		return null;
	}

	static GridView pollGrid(Fragment f, int count) throws InterruptedException {
		// Stops early if the fragment has no view. grid() is called each round because it lays the
		// grid out again and picks up newly added cells.
		for (int i = 0; i < 500 && f.getView() != null; i++) {
			if (grid(f).getAdapter().getCount() == count)
				break;
			idle(1);
		}
		GridView g = grid(f);
		// Whether or not the loop reached count, the final assertion reports the actual count.
		assertEquals(count, g.getAdapter().getCount());
		return g;
	}

	/** The online page lists a page from the server with thumbnails, the last cell loads the next page, a tap downloads. */
	@Test
	public void onlineThemesPageByPageAndDownload() throws Exception {
		server();
		RuiThemeChooseActivity chooser = Robolectric.buildActivity(RuiThemeChooseActivity.class).setup().get();
		Fragment online = page(chooser, 1);
		// One page of themes plus a trailing null entry, which is the load-more cell checked just
		// below.
		GridView g = pollGrid(online, ThemeHandler.PAGE + 1);
		assertEquals("Blue", ((ThemeNetWorkJsonThemesData) g.getAdapter().getItem(0)).getName());
		assertNull(g.getAdapter().getItem(ThemeHandler.PAGE));
		// A height of 72 shows the server's thumbnail was loaded, not the 48x48 placeholder.
		assertEquals(72, loadedImage(g, 0).getHeight()); // the stand-in's thumbnail, not the 48x48 placeholder

		// Clicking the load-more cell fetches the next page, giving two pages plus the trailing
		// cell.
		g.performItemClick(g.getChildAt(ThemeHandler.PAGE), ThemeHandler.PAGE, ThemeHandler.PAGE);
		g = pollGrid(online, 2 * ThemeHandler.PAGE + 1);
		// Ids count up from 1 across pages, so position 6 holds id 7.
		assertEquals(7, ((ThemeNetWorkJsonThemesData) g.getAdapter().getItem(6)).getId());

		// Tapping a theme starts the download service with its APK URL and its component.
		g.performItemClick(g.getChildAt(1), 1, 1);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		DownloadInfo info = service.getParcelableExtra("downloadInfo");
		assertEquals(ThemeHandler.HOST + "/theme/apk/2.apk", info.downloadUrl);
		assertEquals("com.dorletec.mid.launcher.theme.green", info.component.getPackageName());
	}
}
