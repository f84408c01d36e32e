/*
 * Tests the app drawer (AllApps2D) with apps filed by category. Setup starts the local server and
 * launcher through FolderIconTest, requests classification, and idles the main looper until the
 * model is classified. Helpers then find an icon by package across the drawer's pages, map an icon
 * to its page, count page children, and reach the ring and centre indicator items. Tests cover
 * opening and closing, category tabs and paging, launching, dragging to the desktop, pages growing
 * and shrinking as apps are re-filed or hidden, and category editing. Edits change the static
 * category tables in AllAppCategoryManager, so they are cloned before the tests and copied back
 * afterwards.
 */
package com.calvafen.mid.launcher.standard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvafen.launcher.common.utils.RUtilities;
import com.calvafen.mid.launcher.AllAppCategoryManager;
import com.calvafen.mid.launcher.AppInfo;
import com.calvafen.mid.launcher.CellLayout;
import com.calvafen.mid.launcher.FolderIconTest;
import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.LauncherApplication;
import com.calvafen.mid.launcher.LauncherRun;
import com.calvafen.mid.launcher.ShortcutInfo;
import com.calvafen.mid.launcher.UtiliesDimension;
import com.calvafen.mid.launcher.indicator.CircleItemView;
import com.calvafen.mid.launcher.indicator.HideViewLayout;
import com.calvafen.mid.launcher.appstore.AppStoreHome;
import com.calvafen.mid.launcher.indicator.HomeIndicatorItem;
import com.dorletec.mid.launcher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AllApps2DTest {
	private StandInServer server;
	private ActivityController<Launcher> controller;
	private Launcher launcher;
	private AllApps2D drawer;

	/**
	 * The clones are taken when the test instance is built, before setup or the test changes the
	 * static tables; stop copies them back in place.
	 */
	private final int[] displayApp = AllAppCategoryManager.DISPLAY_APP_CATEGORYS.clone();
	private final int[] displayUser = AllAppCategoryManager.DISPLAY_USER_CATEGORYS.clone();
	private final String[] userTitles = AllAppCategoryManager.ALL_USER_TITLE.clone();

	@Before
	public void start() throws Exception {
		server = FolderIconTest.startStandIn();
		controller = FolderIconTest.startLauncher();
		launcher = controller.get();
		// the first bind of a fresh install asks the classify stand-in (the menu's "classify" asks
		// the same way); its answer files the apps by category
		if (!launcher.getModel().getAllAppsList().isClassified()) {
			LauncherApplication.requestClassify(launcher, false, null);
		}
		// Polls up to 200 times, 50 ms apart (about 10 s), running main-looper work. It does not
		// fail when classification never arrives.
		for (int i = 0; i < 200 && !launcher.getModel().getAllAppsList().isClassified(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		layout();
		drawer = launcher.getAllApps2D();
	}

	@After
	public void stop() {
		FolderIconTest.stopStandIn(server);
		// the category tables are static: the next test starts from the same ones
		System.arraycopy(displayApp, 0, AllAppCategoryManager.DISPLAY_APP_CATEGORYS, 0, displayApp.length);
		System.arraycopy(displayUser, 0, AllAppCategoryManager.DISPLAY_USER_CATEGORYS, 0, displayUser.length);
		System.arraycopy(userTitles, 0, AllAppCategoryManager.ALL_USER_TITLE, 0, userTitles.length);
	}

	private void layout() {
		// Shares the layout step of FolderIconTest so views have sizes and positions before they
		// are clicked or measured.
		FolderIconTest.layout(launcher);
	}

	private void openDrawer() {
		launcher.getHandleView().performClick();
		layout();
	}

	/** The icon view of the app in the drawer, or null. */
	private View iconOf(String packageName) {
		// Walks the pages in order and compares the package of each cell's AppInfo tag, returning
		// the first match.
		for (int s = 0; s < drawer.getAppWorkspace().getChildCount(); s++) {
			ViewGroup cells = cells(s);
			for (int i = 0; i < cells.getChildCount(); i++) {
				if (((AppInfo) cells.getChildAt(i).getTag()).componentName.getPackageName().equals(packageName)) {
					return cells.getChildAt(i);
				}
			}
		}
		return null;
	}

	private ViewGroup cells(int page) {
		return ((RuiScreenLayout) drawer.getAppWorkspace().getChildAt(page)).getAppsCellLayout();
	}

	private int pageOf(View icon) {
		// The icon's parent is the cell layout and that layout's parent is the RuiScreenLayout
		// page, whose index in the workspace is the page number.
		return drawer.getAppWorkspace().indexOfChild((View) icon.getParent().getParent());
	}

	@Test
	public void drawerOpensClosesAndPagesByCategory() {
		openDrawer();
		assertEquals(View.VISIBLE, drawer.getVisibility());
		assertTrue(launcher.isAllAppsVisible());
		assertEquals(View.GONE, launcher.getWorkspace().getVisibility());

		// Back closes it
		launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		layout();
		assertFalse(launcher.isAllAppsVisible());
		assertEquals(View.VISIBLE, launcher.getWorkspace().getVisibility());

		// Home closes it too
		openDrawer();
		controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
				.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
		layout();
		assertFalse(launcher.isAllAppsVisible());
		assertEquals(View.GONE, drawer.getVisibility());
		assertEquals(View.VISIBLE, launcher.getWorkspace().getVisibility());

		// a tap on a category tab jumps to that category's first page and marks the tab; paging
		// moves the mark along
		openDrawer();
		ViewGroup tabs = (ViewGroup) drawer.getHomeIndicator().getChildAt(0);
		// The tab row is the home indicator's first child, with one tab per displayed category.
		assertEquals(AllAppCategoryManager.getDisplayNum(), tabs.getChildCount());
		View browser = iconOf("com.android.browser");
		// The app's code is reduced by getSubCategory and mapped to its tab by getDisplayIndex.
		int category = AllAppCategoryManager.getSubCategory(((AppInfo) browser.getTag()).category);
		View tab = tabs.getChildAt(AllAppCategoryManager.getDisplayIndex(category));
		View last = tabs.getChildAt(tabs.getChildCount() - 1);
		int lastPage = drawer.getAppWorkspace().getChildCount() - 1;
		last.performClick();
		assertEquals(lastPage, drawer.getCurrentScreen());
		tab.performClick();
		assertEquals(pageOf(browser), drawer.getCurrentScreen());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.indicator_image).getVisibility());
		assertEquals(View.INVISIBLE, last.findViewById(R.id.indicator_image).getVisibility());
		// Moving the page directly, without a tab, must still move the marker to the last tab.
		drawer.getAppWorkspace().setScreen(lastPage);
		assertEquals(View.VISIBLE, last.findViewById(R.id.indicator_image).getVisibility());
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.indicator_image).getVisibility());
	}

	@Test
	public void tapStartsAppAndClearsNewBadge() {
		String component = "com.android.calculator2/.Calculator";
		// Marking the calculator as newly installed shows its top-right badge once the drawer
		// rebuilds its icons. Tapping it starts the app and clears both the mark and the badge.
		RUtilities.addNewInstalledApp(launcher, component);
		openDrawer();
		drawer.refreshWorkSpaceView();
		View icon = iconOf("com.android.calculator2");
		assertEquals(View.VISIBLE, icon.findViewById(R.id.top_right_icon).getVisibility());
		icon.performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.android.calculator2", started.getComponent().getPackageName());
		assertFalse(RUtilities.isNewInstalledApp(launcher, component));
		assertTrue(icon.findViewById(R.id.top_right_icon).getVisibility() != View.VISIBLE);
	}

	@Test
	public void longPressDragsAppToDesktop() {
		openDrawer();
		View icon = iconOf("com.example.notes");
		assertTrue(icon.performLongClick());
		layout();
		assertFalse(launcher.isAllAppsVisible());

		// drop it on a free cell of the current desktop screen
		CellLayout screen = (CellLayout) launcher.getWorkspace().getChildAt(launcher.getWorkspace().getCurrentScreen());
		// Drops on a free cell of the current desktop screen, which must then hold a ShortcutInfo
		// for the package.
		FolderIconTest.dragTo(launcher, FolderIconTest.freeCell(launcher, new int[2]));
		boolean found = false;
		for (int i = 0; i < screen.getChildCount(); i++) {
			Object tag = screen.getChildAt(i).getTag();
			found |= tag instanceof ShortcutInfo
					&& "com.example.notes".equals(((ShortcutInfo) tag).intent.getComponent().getPackageName());
		}
		assertTrue(found);
		// a copy: the app stays in the drawer
		assertNotNull(iconOf("com.example.notes"));
	}

	/**
	 * Builds an app from a copy of like, with a new title, component pkg/pkg.Main, launch intent
	 * and category.
	 */
	private static AppInfo app(String pkg, int category, AppInfo like) {
		AppInfo a = new AppInfo(like);
		a.title = pkg;
		a.componentName = new ComponentName(pkg, pkg + ".Main");
		a.intent = new Intent(Intent.ACTION_MAIN).setComponent(a.componentName);
		a.category = category;
		return a;
	}

	private CircleItemView ringItem(int category) {
		// Category -1 selects the centre circle and every other code the ring; both are indexed by
		// getDisplayIndex.
		ViewGroup ring = category == -1 ? drawer.getCircleViewLayout() : drawer.getRingViewLayout();
		return (CircleItemView) ring.getChildAt(AllAppCategoryManager.getDisplayIndex(category));
	}

	private int[] counts(int from, int to) {
		// Counts the children of pages from to to, inclusive; counts(4, 6) returns three counts.
		int[] n = new int[to - from + 1];
		for (int s = from; s <= to; s++) {
			n[s - from] = cells(s).getChildCount();
		}
		return n;
	}

	/**
	 * Re-filing and hiding apps of a category whose pages are all full: a page is added after its
	 * last page, refills start at its first page and leave the page before it alone.
	 */
	@Test
	public void categoryPagesGrowShrinkAndRefill() throws Exception {
		openDrawer();
		launcher.setCategoryEdit(true);
		UtiliesDimension d = UtiliesDimension.getInstance(launcher);
		// Apps per page, long-axis cells times short-axis cells; a 4 by 5 grid gives 20.
		int group = d.getAppLongAxisCells() * d.getAppShortAxisCells();
		AppInfo camera = (AppInfo) iconOf("com.android.camera").getTag();
		int code = AllAppCategoryManager.getSubCategory(camera.category);
		int before = cells(drawer.findScreenByCategory(code) - 1).getChildCount();
		// two full pages
		ArrayList<AppInfo> fill = new ArrayList<AppInfo>();
		// Adds 2 * group - 1 apps, which with the camera itself fills exactly two pages; for a
		// group of 20 that is 39 apps.
		for (int i = 1; i < 2 * group; i++) {
			fill.add(app("com.example.fill" + (100 + i), code, camera));
		}
		drawer.addApps(fill);
		int first = drawer.findScreenByCategory(code) - 1;
		// The page before the category is unchanged and both category pages are full, while
		// findScreenByCategory now points past the first page.
		assertArrayEquals(new int[] {before, group, group}, counts(first - 1, first + 1));
		assertEquals(first + 1, drawer.findScreenByCategory(code));
		int pages = drawer.getAppWorkspace().getChildCount();

		// an "other" app dropped on the ring item of the full category gets a new page of its own
		AppInfo notesInfo = (AppInfo) iconOf("com.example.notes").getTag();
		int other = notesInfo.category;
		// Dropping on the full category's ring item adds one page after its last, holding only the
		// dropped app and tagged with the category code.
		ringItem(code).onDrop(drawer, 0, 0, 0, 0, null, notesInfo);
		assertEquals(pages + 1, drawer.getAppWorkspace().getChildCount());
		assertArrayEquals(new int[] {before, group, group, 1}, counts(first - 1, first + 2));
		assertEquals(first + 2, pageOf(iconOf("com.example.notes")));
		assertEquals(code, drawer.getAppWorkspace().getChildAt(first + 2).getTag());

		// and back to the centre ("other"): the extra page goes again
		ringItem(other).onDrop(drawer, 0, 0, 0, 0, null, notesInfo);
		assertEquals(pages, drawer.getAppWorkspace().getChildCount());
		assertArrayEquals(new int[] {before, group, group}, counts(first - 1, first + 1));
		assertEquals(other, notesInfo.category);

		// hiding one app of the full pages refills both from the first
		View hidden = cells(first + 1).getChildAt(3);
		AppInfo hiddenInfo = (AppInfo) hidden.getTag();
		HideViewLayout hide = (HideViewLayout) drawer.findViewById(R.id.hide_view_layout);
		hide.onDrop(drawer, 0, 0, 0, 0, null, hiddenInfo);
		assertArrayEquals(new int[] {before, group, group - 1}, counts(first - 1, first + 1));
		assertNull(iconOf(hiddenInfo.componentName.getPackageName()));

		// unclassified: hiding rebuilds the pages, the app is gone, nothing throws
		AllAppsList all = launcher.getModel().getAllAppsList();
		// Rebinding with the classified flag off rebuilds the pages without categories. Hiding
		// must still remove the app, keep others, and save a hide flag read back as 0.
		all.setClassified(false);
		launcher.bindAllApplications(all.data, false);
		AppInfo calc = (AppInfo) iconOf("com.android.calculator2").getTag();
		hide.onDrop(drawer, 0, 0, 0, 0, null, calc);
		assertNull(iconOf("com.android.calculator2"));
		assertNotNull(iconOf("com.android.browser"));
		assertEquals(0, LauncherRun.savedHideFlag(launcher, calc.componentName));
	}

	private HomeIndicatorItem tab(String title) {
		// Returns the tab with exactly this text, or null.
		ViewGroup tabs = (ViewGroup) drawer.getHomeIndicator().getChildAt(0);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (title.equals(((HomeIndicatorItem) tabs.getChildAt(i)).getText())) {
				return (HomeIndicatorItem) tabs.getChildAt(i);
			}
		}
		return null;
	}

	private static AlertDialog press(int button) {
		// Clicks the button on the latest alert dialog and idles the main looper, so the dialog's
		// handlers have run before the caller asserts.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/**
	 * Category edit: a custom category is added, an app dragged onto its ring item is filed
	 * there, the tab is renamed and deleted (its apps go back to "others"); an empty page links to
	 * the app store.
	 */
	@Test
	public void categoryEdit() {
		openDrawer();
		launcher.setCategoryEdit(true);
		layout();
		drawer.findViewById(R.id.cate_add_image).performClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.cate_add_edit)).setText("Work");
		press(DialogInterface.BUTTON_POSITIVE);
		layout();
		int work = tab("Work").getCategoryCode();
		TextView prompt = (TextView) drawer.getAppWorkspace().getChildAt(drawer.findScreenByCategory(work))
				.findViewById(R.id.screen_prompt);
		assertEquals(View.VISIBLE, prompt.getVisibility());
		prompt.performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AppStoreHome.class.getName(), started.getComponent().getClassName());

		// In category edit mode a long press keeps the drawer open. The drag ends at the ring
		// item's centre on screen, and the app's page must then carry the new code.
		assertTrue(iconOf("com.example.notes").performLongClick());
		assertTrue(launcher.isAllAppsVisible());
		layout();
		CircleItemView target = ringItem(work);
		int[] at = new int[2];
		target.getLocationOnScreen(at);
		FolderIconTest.dragTo(launcher, new int[] {at[0] + target.getWidth() / 2, at[1] + target.getHeight() / 2});
		assertEquals(work, drawer.getAppWorkspace().getChildAt(pageOf(iconOf("com.example.notes"))).getTag());

		tab("Work").performClick(); // to its page: now its tab can be edited
		assertTrue(tab("Work").performLongClick());
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Office");
		press(DialogInterface.BUTTON_POSITIVE);
		assertNotNull(tab("Office"));

		// A click on the tab of the page already shown brings up a dialog. Confirming it deletes
		// the category and sets the app's category to -1.
		tab("Office").performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertNull(tab("Office"));
		assertEquals(-1, ((AppInfo) iconOf("com.example.notes").getTag()).category);
	}
}
