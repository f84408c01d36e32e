package com.calvafen.mid.launcher.standard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvafen.launcher.common.utils.RUtilities;
import com.calvafen.mid.launcher.AllAppCategoryManager;
import com.calvafen.mid.launcher.AppInfo;
import com.calvafen.mid.launcher.CellLayout;
import com.calvafen.mid.launcher.DragLayer;
import com.calvafen.mid.launcher.FolderIconTest;
import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.LauncherApplication;
import com.calvafen.mid.launcher.LauncherStart;
import com.calvafen.mid.launcher.ShortcutInfo;
import com.calvafen.mid.launcher.UtiliesDimension;
import com.calvafen.mid.launcher.indicator.CircleItemView;
import com.calvafen.mid.launcher.indicator.HideViewLayout;
import com.calvafen.mid.launcher.appstore.AppStoreHome;
import com.calvafen.mid.launcher.indicator.HomeIndicator;
import com.calvafen.mid.launcher.indicator.HomeIndicatorItem;
import com.dorletec.mid.launcher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AllApps2DTest {
	private StandInServer server;
	private ActivityController<Launcher> controller;
	private Launcher launcher;
	private AllApps2D drawer;

	@Before
	public void start() throws Exception {
		LauncherStart.installApps();
		// taps, not keys: the window is in touch mode, so no icon holds the focus
		((android.app.Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry")
				.getMethod("getInstrumentation").invoke(null)).setInTouchMode(true);
		server = StandInServer.start();
		server.useAsProxy();
		controller = Robolectric.buildActivity(Launcher.class).setup();
		launcher = controller.get();
		// the launcher's VM policy kills the process on a leaked SQLite object of any earlier test
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
		LauncherStart.settle();
		// the first bind of a fresh install asks the classify stand-in (the menu's "classify" asks
		// the same way); its answer files the apps by category
		if (!launcher.getModel().getAllAppsList().isClassified()) {
			LauncherApplication.requestClassify(launcher, false, null);
		}
		for (int i = 0; i < 200 && !launcher.getModel().getAllAppsList().isClassified(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		layout();
		drawer = launcher.getAllApps2D();
	}

	@After
	public void stop() {
		// objects left open by this test are finalized now, under no policy
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
		System.gc();
		System.runFinalization();
		server.stop();
	}

	private void layout() {
		// at the window's own size, which the looper's traversals use as well
		View root = launcher.getWindow().getDecorView();
		int w = launcher.getResources().getDisplayMetrics().widthPixels;
		int h = launcher.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void animate() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		layout();
	}

	private void openDrawer() {
		launcher.getHandleView().performClick();
		animate();
	}

	/** The icon view of the app in the drawer, or null. */
	private View iconOf(String packageName) {
		AppsWorkspace pages = drawer.getAppWorkspace();
		for (int s = 0; s < pages.getChildCount(); s++) {
			ViewGroup cells = ((RuiScreenLayout) pages.getChildAt(s)).getAppsCellLayout();
			for (int i = 0; i < cells.getChildCount(); i++) {
				Object tag = cells.getChildAt(i).getTag();
				if (tag instanceof AppInfo
						&& ((AppInfo) tag).componentName.getPackageName().equals(packageName)) {
					return cells.getChildAt(i);
				}
			}
		}
		return null;
	}

	private int pageOf(View icon) {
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
		animate();
		assertFalse(launcher.isAllAppsVisible());
		assertEquals(View.VISIBLE, launcher.getWorkspace().getVisibility());

		// Home closes it too
		openDrawer();
		controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
				.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
		animate();
		assertFalse(launcher.isAllAppsVisible());
		assertEquals(View.GONE, drawer.getVisibility());
		assertEquals(View.VISIBLE, launcher.getWorkspace().getVisibility());

		// a tap on a category tab jumps to that category's first page, and the tab is marked
		openDrawer();
		HomeIndicator indicator = drawer.getHomeIndicator();
		ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
		assertEquals(AllAppCategoryManager.getDisplayNum(), tabs.getChildCount());
		View browser = iconOf("com.android.browser");
		assertNotNull(browser);
		int category = AllAppCategoryManager.getSubCategory(((AppInfo) browser.getTag()).category);
		HomeIndicatorItem tab = null;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (((HomeIndicatorItem) tabs.getChildAt(i)).getCategoryCode() == category) {
				tab = (HomeIndicatorItem) tabs.getChildAt(i);
			}
		}
		HomeIndicatorItem last = (HomeIndicatorItem) tabs.getChildAt(tabs.getChildCount() - 1);
		last.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		int lastPage = drawer.getAppWorkspace().getChildCount() - 1;
		assertEquals(lastPage, drawer.getCurrentScreen());
		assertEquals(View.VISIBLE, last.findViewById(R.id.indicator_image).getVisibility());
		tab.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(pageOf(browser), drawer.getCurrentScreen());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.indicator_image).getVisibility());
		assertEquals(View.INVISIBLE, last.findViewById(R.id.indicator_image).getVisibility());

		// paging the workspace moves the mark along
		drawer.getAppWorkspace().setScreen(lastPage);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, last.findViewById(R.id.indicator_image).getVisibility());
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.indicator_image).getVisibility());
	}

	@Test
	public void tapStartsAppAndClearsNewBadge() {
		String component = "com.android.calculator2/.Calculator";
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
		animate();
		assertFalse(launcher.isAllAppsVisible());

		// drop it on a free cell of the current desktop screen
		CellLayout screen = (CellLayout) launcher.getWorkspace().getChildAt(launcher.getWorkspace().getCurrentScreen());
		int[] p = FolderIconTest.freeCell(launcher, new int[2]);
		int x = p[0], y = p[1];
		DragLayer dragLayer = (DragLayer) launcher.findViewById(R.id.drag_layer);
		dragLayer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		dragLayer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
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

	private static AppInfo app(String pkg, int category, AppInfo like) {
		AppInfo a = new AppInfo(like);
		a.title = pkg;
		a.componentName = new ComponentName(pkg, pkg + ".Main");
		a.intent = new Intent(Intent.ACTION_MAIN).setComponent(a.componentName);
		a.category = category;
		return a;
	}

	private CircleItemView ringItem(int category) {
		ViewGroup ring = category == -1 ? drawer.getCircleViewLayout() : drawer.getRingViewLayout();
		return (CircleItemView) ring.getChildAt(AllAppCategoryManager.getDisplayIndex(category));
	}

	private int[] counts(int from, int to) {
		int[] n = new int[to - from + 1];
		for (int s = from; s <= to; s++) {
			n[s - from] = ((RuiScreenLayout) drawer.getAppWorkspace().getChildAt(s)).getAppsCellLayout().getChildCount();
		}
		return n;
	}

	/**
	 * Re-filing and hiding apps of a category whose pages are all full: a page is added after its
	 * last page, refills start at its first page and leave the page before it alone.
	 */
	@Test
	public void categoryPagesGrowShrinkAndRefill() {
		openDrawer();
		launcher.setCategoryEdit(true);
		UtiliesDimension d = UtiliesDimension.getInstance(launcher);
		int group = d.getAppLongAxisCells() * d.getAppShortAxisCells();
		AppInfo camera = (AppInfo) iconOf("com.android.camera").getTag();
		int code = AllAppCategoryManager.getSubCategory(camera.category);
		int before = counts(drawer.findScreenByCategory(code) - 1, drawer.findScreenByCategory(code) - 1)[0];
		ArrayList<AppInfo> fill = new ArrayList<AppInfo>();
		for (int i = 1; i < 2 * group; i++) {
			fill.add(app("com.example.fill" + (100 + i), code, camera));
		}
		drawer.addApps(fill);
		int first = drawer.findScreenByCategory(code) - 1;
		assertArrayEquals(new int[] {before, group, group}, counts(first - 1, first + 1));
		assertEquals(first + 1, drawer.findScreenByCategory(code));
		int pages = drawer.getAppWorkspace().getChildCount();

		// an "other" app dropped on the ring item of the full category gets a new page of its own
		View notes = iconOf("com.example.notes");
		AppInfo notesInfo = (AppInfo) notes.getTag();
		int other = notesInfo.category;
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
		View hidden = drawer.getAppWorkspace().getChildAt(first + 1) == null ? null
				: ((RuiScreenLayout) drawer.getAppWorkspace().getChildAt(first + 1)).getAppsCellLayout().getChildAt(3);
		AppInfo hiddenInfo = (AppInfo) hidden.getTag();
		HideViewLayout hide = (HideViewLayout) drawer.findViewById(R.id.hide_view_layout);
		hide.onDrop(drawer, 0, 0, 0, 0, null, hiddenInfo);
		assertArrayEquals(new int[] {before, group, group - 1}, counts(first - 1, first + 1));
		assertNull(iconOf(hiddenInfo.componentName.getPackageName()));

		// unclassified: hiding rebuilds the pages, the app is gone, nothing throws
		AllAppsList all = launcher.getModel().getAllAppsList();
		all.setClassified(false);
		launcher.bindAllApplications(all.data, false);
		AppInfo calc = (AppInfo) iconOf("com.android.calculator2").getTag();
		hide.onDrop(drawer, 0, 0, 0, 0, null, calc);
		assertNull(iconOf("com.android.calculator2"));
		assertNotNull(iconOf("com.android.browser"));
	}

	/** In category edit an app dragged onto a ring item is re-filed; empty pages link to the store. */
	@Test
	public void categoryEditRefilesByDragAndPrompts() {
		openDrawer();
		launcher.setCategoryEdit(true);
		layout();
		View notes = iconOf("com.example.notes");
		AppInfo camera = (AppInfo) iconOf("com.android.camera").getTag();
		int code = AllAppCategoryManager.getSubCategory(camera.category);
		assertTrue(notes.performLongClick());
		assertTrue(launcher.isAllAppsVisible());
		layout();
		CircleItemView target = ringItem(code);
		int[] at = new int[2];
		target.getLocationOnScreen(at);
		int x = at[0] + target.getWidth() / 2, y = at[1] + target.getHeight() / 2;
		DragLayer dragLayer = (DragLayer) launcher.findViewById(R.id.drag_layer);
		dragLayer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		dragLayer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(code, drawer.getAppWorkspace().getChildAt(pageOf(iconOf("com.example.notes"))).getTag());

		TextView prompt = null;
		for (int s = 0; s < drawer.getAppWorkspace().getChildCount(); s++) {
			RuiScreenLayout page = (RuiScreenLayout) drawer.getAppWorkspace().getChildAt(s);
			if (page.getAppsCellLayout().getChildCount() == 0) {
				prompt = (TextView) page.findViewById(R.id.screen_prompt);
			}
		}
		assertEquals(View.VISIBLE, prompt.getVisibility());
		prompt.performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AppStoreHome.class.getName(), started.getComponent().getClassName());
	}
}
