/*
 * Tests the launcher's tab menu in two sets. Launcher.showMenu(true) opens the desktop set and
 * showMenu(false) the drawer set. An item is located by its string tag in one GridView page, read
 * out of MenuManager's private tabMenu field, and is clicked through the grid. Its effect is then
 * read from the next started activity, the latest toast, dialog or list, the latest broadcast, the
 * preferences, or the favorites table. Every tap asserts that the menu closed, so the next tap
 * starts from a closed menu.
 */
package com.calvafen.mid.launcher.menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import android.provider.Settings;

import com.calvafen.launcher.common.RContentHelper;
import com.calvafen.mid.launcher.DesktopChangeActivity;
import com.calvafen.mid.launcher.Feedback;
import com.calvafen.mid.launcher.RuiSetting;
import com.calvafen.mid.launcher.appstore.AppStoreHome;
import com.calvafen.mid.launcher.theme.RuiThemeChooseActivity;
import com.dorletec.mid.launcher.R;
import org.robolectric.shadows.ShadowToast;
import com.calvafen.mid.launcher.AppInfo;
import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.LauncherRun;
import com.calvafen.mid.launcher.LauncherSettings;
import com.calvafen.mid.launcher.UtiliesDimension;
import com.calvafen.mid.launcher.assign.BackupAndRestore;
import com.calvafen.mid.launcher.dialog.RuiAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuManagerTest {
	private Launcher launcher;

	/**
	 * Reads the private tabMenu field by reflection. The pages are the children of the content
	 * view's third child, one GridView per page index, so this breaks if the menu's view order
	 * changes.
	 */
	private GridView grid(int page) throws Exception {
		java.lang.reflect.Field f = MenuManager.class.getDeclaredField("tabMenu");
		f.setAccessible(true);
		ViewGroup root = (ViewGroup) ((TabMenu) f.get(launcher.getMenuManager())).getContentView();
		return (GridView) ((ViewGroup) root.getChildAt(2)).getChildAt(page);
	}

	/** Opens the menu (desktop set or drawer set) and taps the item with this id. */
	private void tap(boolean outside, int page, String id) throws Exception {
		// showMenu toggles the menu, so the menu must be closed when tap is called; otherwise this
		// call closes it and the assertion fails.
		launcher.showMenu(outside);
		assertTrue(launcher.getMenuManager().isMenuShowing());
		GridView g = grid(page);
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			// Each cell is built through the adapter to read its tag, because the grid may not
			// have laid out children. The click passes the adapter's own item id.
			View cell = g.getAdapter().getView(i, null, g);
			if (id.equals(cell.getTag())) {
				g.performItemClick(cell, i, g.getAdapter().getItemId(i));
				assertFalse(launcher.getMenuManager().isMenuShowing());
				return;
			}
		}
		fail("no item " + id);
	}

	/** Taps the item s = {page, id, class or action started} and checks what it started. */
	private Intent tapStarts(boolean outside, String[] s) throws Exception {
		tap(outside, Integer.parseInt(s[0]), s[1]);
		Intent i = shadowOf(launcher).getNextStartedActivity();
		// Compares the started class name, or the action when the intent has no component (for
		// example the settings or chooser intents). The assertion message is the item id, so a
		// failure names the item.
		assertEquals(s[1], s[2], i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
		return i;
	}

	@Test
	public void menuItemsAct() throws Exception {
		launcher = LauncherRun.start().get();
		launcher.showMenu(true);
		// The second call closes the menu the first one opened, which also leaves it closed for
		// the first tap.
		launcher.showMenu(true);
		assertFalse("a second open closes it", launcher.getMenuManager().isMenuShowing());
		tap(true, 1, "202");
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(BackupAndRestore.class.getName(), started.getComponent().getClassName());
		// The desktop set has seven items on page 0 and eight on page 1.
		assertEquals(7, grid(0).getAdapter().getCount());
		assertEquals(8, grid(1).getAdapter().getCount());
		// Each row is {page, id, expected class or action}: starts is tapped from the desktop set
		// and inside from the drawer set.
		String[][] starts = { { "0", "100", "com.android.settings.ManageApplications" },
				{ "0", "101", Settings.ACTION_SETTINGS }, { "0", "102", Intent.ACTION_CHOOSER },
				{ "0", "103", RuiThemeChooseActivity.class.getName() },
				{ "0", "305", DesktopChangeActivity.class.getName() },
				{ "1", "205", AppStoreHome.class.getName() }, { "1", "300", Feedback.class.getName() },
				{ "1", "303", RuiSetting.class.getName() } };
		String[][] inside = { { "0", "304", DesktopChangeActivity.class.getName() },
				{ "0", "302", Intent.ACTION_VIEW } };
		for (String[] s : starts) {
			Intent i = tapStarts(true, s);
			if ("305".equals(s[1])) {
				// Item 305 from the desktop set must carry isOut true, and 304 from the drawer set
				// isOut false. Each default is the opposite value, so a missing extra fails.
				assertTrue(i.getBooleanExtra("isOut", false));
			}
		}
		for (String[] s : inside) {
			Intent i = tapStarts(false, s);
			if ("304".equals(s[1])) {
				assertFalse(i.getBooleanExtra("isOut", true));
			}
		}

		// The category-folder layout asks first once apps are classified, else tells to classify.
		RContentHelper.setClassified(launcher, false);
		// Item 201 only shows the not_classfiy toast while the classified flag is off; once the
		// flag is on it shows a RuiAlertDialog instead.
		tap(true, 1, "201");
		assertEquals(launcher.getString(R.string.not_classfiy), ShadowToast.getTextOfLatestToast());
		RContentHelper.setClassified(launcher, true);
		tap(true, 1, "201");
		assertTrue(ShadowDialog.getLatestDialog() instanceof RuiAlertDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// The drawer set: six common items, five of its own; sort and hide.
		tap(false, 1, "206");
		// The same grids now hold the drawer set, six items and five. Row 1 of the list opened by
		// item 206 stores sort choice 1 under WHICH_SORT.
		assertEquals(6, grid(0).getAdapter().getCount());
		assertEquals(5, grid(1).getAdapter().getCount());
		LauncherRun.clickRow(LauncherRun.latestList(), 1);
		assertEquals(1, UtiliesDimension.getsPreferences(launcher).getInt(MenuManager.WHICH_SORT, 0));

		tap(false, 1, "207");
		// Item 207 opens a RuiAlertDialog. Ticking row 0 and confirming marks an app isHide in the
		// model and writes its hide flag, read back as 0.
		AlertDialog hide = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(hide instanceof RuiAlertDialog);
		LauncherRun.clickRow(LauncherRun.latestList(), 0);
		LauncherRun.press(hide, DialogInterface.BUTTON_POSITIVE);
		AppInfo hidden = null;
		// Keeps the last hidden app in model order; the test needs only one.
		for (AppInfo app : launcher.getLauncherModel().getAllAppsList().data) {
			if (app.isHide) {
				hidden = app;
			}
		}
		assertNotNull(hidden);
		assertEquals(0, LauncherRun.savedHideFlag(launcher, hidden.componentName));
	}

	private int favorites() {
		// Counts every row of the favorites table through the content provider and closes the
		// cursor.
		Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.getContentUri(), null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** A swipe up over the view, as the window would send it. */
	private void swipeUp(View v) {
		// Sends seven events 20 ms apart: a down at three quarters of the view's height, moves of
		// one twelfth of the height each, and an up at i = 6. For a height of 1200 the y goes from
		// 900 to 300. They enter through the decor view, so the launcher's own dispatch sees them.
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		int x = loc[0] + v.getWidth() / 2, y = loc[1] + v.getHeight() * 3 / 4;
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 6; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent ev = MotionEvent.obtain(down, down + i * 20, action, x, y - v.getHeight() * i / 12, 0);
			launcher.getWindow().getDecorView().dispatchTouchEvent(ev);
			ev.recycle();
		}
	}

	/** The action of the latest broadcast, with its autoMode extra. */
	private String broadcast() {
		java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent i = sent.get(sent.size() - 1);
		// Reads the last broadcast the application sent. The autoMode default is true, so a
		// missing extra shows "true" and fails the checks that expect "false".
		return i.getAction() + " " + i.getBooleanExtra("autoMode", true);
	}

	@Test
	public void addWidgetsClassifyUpdateAndSwipeUp() throws Exception {
		org.robolectric.android.controller.ActivityController<Launcher> c = LauncherRun.start();
		launcher = c.get();
		// Built-in widgets (204) on a fresh start: the list of six, a pick lands on the desktop.
		int rows = favorites();
		// Item 204 lists six built-in widgets; picking row 2 adds exactly one favorites row.
		tap(true, 1, "204");
		assertEquals(6, LauncherRun.latestList().getAdapter().getCount());
		LauncherRun.clickRow(LauncherRun.latestList(), 2);
		LauncherRun.settle();
		assertEquals(rows + 1, favorites());
		// Add (104): the add dialog.
		tap(true, 0, "104");
		assertTrue(ShadowDialog.getLatestDialog() instanceof RuiAlertDialog);
		assertEquals(launcher.getString(R.string.menu_item_add_item), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		ShadowDialog.getLatestDialog().dismiss();
		// Classify (200, in both sets) and the update check (203) ask by broadcast, not automatic.
		tap(true, 1, "200");
		assertEquals("com.dorletec.mid.launcher.action.CLASSIFY_REQUEST false", broadcast());
		tap(true, 1, "203");
		assertEquals("com.dorletec.mid.launcher.action.RUI_UPDATE_REQUEST false", broadcast());
		tap(false, 1, "200");
		assertEquals("com.dorletec.mid.launcher.action.CLASSIFY_REQUEST false", broadcast());

		// A swipe up opens the desktop set over the workspace and the drawer set over the drawer, the launcher's
		// current menu after a locale change.
		android.content.res.Configuration config = new android.content.res.Configuration(launcher.getResources().getConfiguration());
		config.setLocale(java.util.Locale.FRANCE);
		// A locale change sends a new configuration. The swipes afterwards check that the desktop
		// set (7 items) and the drawer set (6) still open over the workspace and the drawer.
		c.configurationChange(config);
		LauncherRun.settle();
		swipeUp(launcher.getWorkspace());
		assertTrue(launcher.getMenuManager().isMenuShowing());
		assertEquals(7, grid(0).getAdapter().getCount());
		launcher.getMenuManager().closeMenu();
		assertFalse(launcher.getMenuManager().isMenuShowing());
		launcher.getHandleView().performClick();
		LauncherRun.settle();
		swipeUp(launcher.getAllApps2D().getAppWorkspace());
		assertTrue(launcher.getMenuManager().isMenuShowing());
		assertEquals(6, grid(0).getAdapter().getCount());
		// the classify and update requests answer, and the model's work on the answers runs, within this test
		LauncherRun.settle();
		// Two settles: one for the answers to the classify and update requests, and one for the
		// model work those answers start.
		LauncherRun.settle();
	}
}
