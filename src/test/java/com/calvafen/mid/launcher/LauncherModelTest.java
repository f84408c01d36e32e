/*
 * Tests LauncherModel and its database helpers through a running Launcher. It checks that saved
 * desktop edits survive a restart, that the drawer lists installed apps in comparator order and
 * reads the sort preference back, that package broadcasts add, retitle and remove apps with their
 * Classifieds rows, that a classify broadcast refiles an app, and how the comparators order items.
 * The helpers tags and find walk view trees for ItemInfo tags and look items up by title, so the
 * assertions check what was bound to views. Static comparator state and display arrays are
 * restored in finally blocks because they outlive a single test.
 */
package com.calvafen.mid.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.calvafen.launcher.common.RLauncherSettings;
import com.calvafen.launcher.common.services.ClassifiedInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherModelTest {
	/**
	 * Used only for a shortcut written to the database. CALC must match the installed calculator
	 * that the classify broadcast recategorises.
	 */
	private static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.NotesActivity");
	private static final ComponentName CALC = new ComponentName("com.android.calculator2",
			"com.android.calculator2.Calculator");

	/** The ItemInfo tags of the views under the group, at any depth. */
	static List<ItemInfo> tags(View v, List<ItemInfo> out) {
		// A tagged view is collected without descending into it. The walk is depth-first, so items
		// come out in child order.
		if (v.getTag() instanceof ItemInfo) {
			out.add((ItemInfo) v.getTag());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				tags(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	static ItemInfo find(List<ItemInfo> items, String title) {
		for (ItemInfo i : items) {
			// Titles are read only from IconItemInfo and FolderInfo items; others never match. The
			// first match wins, and null means none matched.
			CharSequence t = i instanceof IconItemInfo ? ((IconItemInfo) i).title
					: i instanceof FolderInfo ? ((FolderInfo) i).title : null;
			if (t != null && title.equals(t.toString())) {
				return i;
			}
		}
		return null;
	}

	private static int countRows(Uri uri, String where, String... args) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, args, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	@Test
	public void desktopItemsPersistAcrossRestart() throws Exception {
		// The controller is kept so the launcher can be torn down fully before the restart.
		ActivityController<Launcher> c = LauncherRun.start();
		Launcher launcher = c.get();
		List<ItemInfo> screen2 = tags(launcher.getWorkspace().getChildAt(2), new ArrayList<ItemInfo>());
		assertNotNull("first run puts Browser on the default screen", find(screen2, "Browser"));
		assertTrue(launcher.getFolders().get(LauncherProvider.COMM_TOOL_FOLDER_ID) instanceof UserFolderInfo);
		ItemInfo search = null;
		for (ItemInfo i : screen2) {
			// The search widget is found by item type, not by title, and kept so it can be deleted
			// below.
			if (i.itemType == LauncherSettings.Favorites.ITEM_TYPE_WIDGET_SEARCH) {
				search = i;
			}
		}
		assertNotNull(search);

		ShortcutInfo notes = new ShortcutInfo();
		notes.setActivity(NOTES, Intent.FLAG_ACTIVITY_NEW_TASK);
		notes.title = "Notes";
		// An id of -1 marks the item as unsaved; after the first call an id above 0 shows that it
		// was inserted.
		notes.id = -1;
		LauncherModel.addOrMoveItemInDatabase(launcher, notes, LauncherSettings.Favorites.CONTAINER_DESKTOP, 0, 1, 1);
		assertTrue(notes.id > 0);
		// The same item with its new id is moved to screen 1 at cell (2, 3), which the restarted
		// launcher must show.
		LauncherModel.addOrMoveItemInDatabase(launcher, notes, LauncherSettings.Favorites.CONTAINER_DESKTOP, 1, 2, 3);
		FolderInfo folder = launcher.getFolders().get(LauncherProvider.COMM_TOOL_FOLDER_ID);
		folder.title = "Mine";
		LauncherModel.updateItemInDatabase(launcher, folder);
		LauncherModel.deleteItemFromDatabase(launcher, search);
		LauncherAppWidgetInfo widget = new LauncherAppWidgetInfo(42);
		widget.spanX = 2;
		widget.spanY = 1;
		// Saves the widget on screen 4 at cellX 1, spanning 2 by 1, checked on child 4 after the
		// restart.
		LauncherModel.addItemToDatabase(launcher, widget, LauncherSettings.Favorites.CONTAINER_DESKTOP, 4, 1, 0, false);

		// A full pause, stop and destroy makes the next launcher load from the database rather
		// than from the old instance.
		c.pause().stop().destroy();
		Launcher again = Robolectric.buildActivity(Launcher.class).setup().get();
		LauncherStart.settle();
		ItemInfo moved = find(tags(again.getWorkspace().getChildAt(1), new ArrayList<ItemInfo>()), "Notes");
		assertNotNull("the shortcut is bound where it was moved", moved);
		assertEquals(2, moved.cellX);
		assertEquals(3, moved.cellY);
		// The widget is the first tagged view found on screen 4.
		ItemInfo bound = tags(again.getWorkspace().getChildAt(4), new ArrayList<ItemInfo>()).get(0);
		assertEquals("the app widget is bound at its place", 42, ((LauncherAppWidgetInfo) bound).appWidgetId);
		assertEquals(2, bound.spanX);
		assertEquals(1, bound.cellX);
		List<ItemInfo> after = tags(again.getWorkspace().getChildAt(2), new ArrayList<ItemInfo>());
		UserFolderInfo mine = (UserFolderInfo) find(after, "Mine");
		assertNotNull("the renamed folder is bound with its new title", mine);
		assertNotNull("with its contents", find(new ArrayList<ItemInfo>(mine.contents), "Calculator"));
		for (ItemInfo i : after) {
			assertFalse("the deleted widget stays deleted", i.itemType == LauncherSettings.Favorites.ITEM_TYPE_WIDGET_SEARCH);
		}
	}

	@Test
	public void installedAppsAreListedAndWhichSortIsReadBack() throws Exception {
		Launcher launcher = LauncherRun.start().get();
		LauncherApplication app = (LauncherApplication) launcher.getApplication();
		List<ItemInfo> drawer = tags(launcher.getAllApps2D().getAppWorkspace(), new ArrayList<ItemInfo>());
		for (String[] a : LauncherStart.APPS) {
			assertNotNull(a[2] + " is in the drawer", find(drawer, a[2]));
		}
		ArrayList<AppInfo> data = launcher.getModel().getAllAppsList().data;
		// Checking each adjacent pair is enough to show the whole list is sorted by this
		// comparator.
		for (int i = 1; i < data.size(); i++) {
			assertTrue(LauncherModel.APP_CATEGORY_COMPARATOR.compare(data.get(i - 1), data.get(i)) <= 0);
		}

		// Copies of one app that differ only in title and category: by category B (102) comes
		// first, by name A comes first.
		AppInfo a = new AppInfo(data.get(0));
		a.title = "A";
		a.category = 106;
		AppInfo b = new AppInfo(data.get(0));
		b.title = "B";
		b.category = 102;
		LauncherModel.setSortByCategory(false);
		try {
			// The constructor reads "whichSort": 1 makes the shared comparator order by category,
			// and 0 orders by name.
			UtiliesDimension.getsPreferences(app).edit().putInt("whichSort", 1).commit();
			new LauncherModel(app, app.getIconCache());
			assertTrue("by category", LauncherModel.APP_CATEGORY_COMPARATOR.compare(b, a) < 0);
			UtiliesDimension.getsPreferences(app).edit().putInt("whichSort", 0).commit();
			new LauncherModel(app, app.getIconCache());
			assertTrue("by name", LauncherModel.APP_CATEGORY_COMPARATOR.compare(a, b) < 0);
		} finally {
			// The flag is static, so it is put back to match the running launcher's list for later
			// tests.
			LauncherModel.setSortByCategory(launcher.getModel().getAllAppsList().isClassified());
		}
	}

	@Test
	public void packageChangesReachTheDrawer() throws Exception {
		Launcher launcher = LauncherRun.start().get();
		ShadowPackageManager pm = shadowOf(launcher.getPackageManager());
		ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.MapsActivity");
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = maps.getPackageName();
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = maps.getPackageName();
		pm.installPackage(pkg);
		// An activity with a MAIN/LAUNCHER filter is what makes the new package show up as a
		// launchable app.
		ActivityInfo activity = pm.addActivityIfNotPresent(maps);
		activity.nonLocalizedLabel = "Maps";
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(maps, filter);
		Uri data = Uri.parse("package:" + maps.getPackageName());
		// Package broadcasts carry a "package:" URI, and settling lets the model handle them
		// before the drawer is checked.
		launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, data));
		LauncherStart.settle();
		assertNotNull(find(tags(launcher.getAllApps2D().getAppWorkspace(), new ArrayList<ItemInfo>()), "Maps"));
		String where = RLauncherSettings.Classifieds.COMPONENT + "=?";
		// Each app has one Classifieds row keyed by its flattened component name.
		assertEquals(1, countRows(RLauncherSettings.Classifieds.CONTENT_URI, where, maps.flattenToString()));

		// The label is changed on the existing ActivityInfo, so only PACKAGE_CHANGED can bring the
		// new title to the drawer.
		activity.nonLocalizedLabel = "Atlas";
		launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED, data));
		LauncherStart.settle();
		List<ItemInfo> drawer = tags(launcher.getAllApps2D().getAppWorkspace(), new ArrayList<ItemInfo>());
		assertNotNull("an update retitles the app", find(drawer, "Atlas"));
		assertNull(find(drawer, "Maps"));

		pm.deletePackage(maps.getPackageName());
		launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, data));
		LauncherStart.settle();
		assertNull(find(tags(launcher.getAllApps2D().getAppWorkspace(), new ArrayList<ItemInfo>()), "Atlas"));
		// Removal clears the app from the drawer views, from the model's list (indexOf gives -1)
		// and from Classifieds.
		assertEquals(-1, launcher.getModel().getAllAppsList().indexOf(maps));
		assertEquals(0, countRows(RLauncherSettings.Classifieds.CONTENT_URI, where, maps.flattenToString()));
	}

	@Test
	public void newCategoryFromTheServerRefilesTheApp() throws Exception {
		// the flag is kept in preferences that outlive a test; the first start asks the server
		UtiliesDimension.getsPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("ClassifySecond", true)
				.commit();
		Launcher launcher = LauncherRun.start().get();
		assertTrue("the stand-in classify server has answered", launcher.getModel().getAllAppsList().isClassified());
		ArrayList<ClassifiedInfo> answer = new ArrayList<ClassifiedInfo>();
		// One answer giving CALC the code 1050412, which must reach both the Classifieds row and
		// the bound drawer item.
		answer.add(new ClassifiedInfo(CALC, 1050412));
		launcher.sendBroadcast(new Intent("com.dorletec.mid.launcher.action.CLASSIFY_DONE").putExtra("state", 1505)
				.putParcelableArrayListExtra("classifiedData", answer));
		LauncherStart.settle();
		Cursor c = launcher.getContentResolver().query(RLauncherSettings.Classifieds.CONTENT_URI,
				new String[] { RLauncherSettings.Classifieds.CATEGORY_CODE }, RLauncherSettings.Classifieds.COMPONENT
						+ "=?", new String[] { CALC.flattenToString() }, null);
		assertTrue(c.moveToFirst());
		assertEquals(1050412, c.getInt(0));
		c.close();
		IconItemInfo calc = (IconItemInfo) find(tags(launcher.getAllApps2D().getAppWorkspace(), new ArrayList<ItemInfo>()), "Calculator");
		assertEquals(1050412, calc.category);
		// The assertion expects the app with code 1050412 on the drawer screen found for 105.
		int screen = launcher.getAllApps2D().findScreenByCategory(105);
		List<ItemInfo> onScreen = tags(launcher.getAllApps2D().getAppWorkspace().getChildAt(screen),
				new ArrayList<ItemInfo>());
		assertTrue("filed under its displayed parent category, life", onScreen.contains(calc));
	}

	@Test
	public void comparatorsOrderByTitleCategoryAndShownCategory() {
		IconItemInfo x = app("Beta", 106, "b/.X");
		IconItemInfo y = app("Alpha", 201, "a/.Y");
		IconItemInfo z = app(null, -1, "c/.Z");
		IconItemInfo y2 = app("Alpha", 102, "a/.W");
		// A null title sorts before "Alpha", as an empty title would.
		assertTrue("null title sorts as empty", LauncherModel.APP_NAME_COMPARATOR.compare(z, y) < 0);
		assertTrue("equal titles by component", LauncherModel.APP_NAME_COMPARATOR.compare(y2, y) < 0);
		// In these cases the lower category comes first: 102 before 106, and 106 before 201.
		assertTrue(LauncherModel.APP_SUB_GAYTEGORY_COMPARATOR.compare(y2, x) < 0);
		assertTrue(LauncherModel.APP_SUB_GAYTEGORY_COMPARATOR.compare(x, y) < 0);

		// The display arrays are static and are overwritten in place, so copies are kept and
		// written back in the finally block.
		int[] apps = AllAppCategoryManager.DISPLAY_APP_CATEGORYS.clone();
		int[] users = AllAppCategoryManager.DISPLAY_USER_CATEGORYS.clone();
		try {
			// Exactly the array's length is copied, so the literal must have at least as many
			// elements as the array.
			System.arraycopy(new int[] { 102, 103, 104, 105, 106, 0, 0, 0, 0 }, 0,
					AllAppCategoryManager.DISPLAY_APP_CATEGORYS, 0, apps.length);
			System.arraycopy(new int[] { 201, 0, 0, 0, 0, -1 }, 0, AllAppCategoryManager.DISPLAY_USER_CATEGORYS, 0,
					users.length);
			LauncherModel.setSortByCategory(true);
			LauncherModel.setComparatorManager(LauncherModel.APP_NAME_COMPARATOR);
			IconItemInfo life = app("Zed", 1050412, "d/.L");
			List<IconItemInfo> list = new ArrayList<IconItemInfo>(Arrays.asList(z, y, x, life, y2));
			// The expected order puts life (1050412) between the 102 and 106 apps, y with user
			// category 201 after them, and z (-1) last.
			Collections.sort(list, LauncherModel.APP_CATEGORY_COMPARATOR);
			assertEquals("shown app categories, then user categories, then the others",
					Arrays.asList(y2, life, x, y, z), list);
		} finally {
			System.arraycopy(apps, 0, AllAppCategoryManager.DISPLAY_APP_CATEGORYS, 0, apps.length);
			System.arraycopy(users, 0, AllAppCategoryManager.DISPLAY_USER_CATEGORYS, 0, users.length);
			LauncherModel.setSortByCategory(false);
		}
	}

	/**
	 * A bare ShortcutInfo is enough for the comparators. "b/.X" unflattens to package b and class
	 * b.X.
	 */
	private static IconItemInfo app(String title, int category, String component) {
		ShortcutInfo info = new ShortcutInfo();
		info.title = title;
		info.category = category;
		info.componentName = ComponentName.unflattenFromString(component);
		return info;
	}
}
