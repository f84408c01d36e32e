/*
 * Drives the home screen of a fresh launcher, started by LauncherRun in touch mode, with real
 * touch events, long presses and add-dialog picks. It checks both the views and the item rows in
 * the favorites provider. The before method keeps the controller, launcher and workspace in fields
 * for each test. layout, animate and touch give the window current positions, advance scrolls and
 * deliver gestures; row, longPressEmptyCell and pickInLatestDialog read saved rows and open and
 * answer the add dialog. Touch points are screen coordinates from getLocationOnScreen, so layout
 * must run before touches that depend on them.
 */
package com.calvafen.mid.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.dorletec.mid.launcher.R;
import org.robolectric.shadows.ShadowInstrumentation;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's jobs, run through the Launcher as it starts. */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceTest {
	/**
	 * Set afresh before each test by start, so every test works on its own launcher.
	 */
	private ActivityController<Launcher> controller;
	private Launcher launcher;
	private Workspace workspace;

	@Before
	public void start() throws Exception {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		controller = LauncherRun.start();
		launcher = controller.get();
		workspace = launcher.getWorkspace();
		layout();
	}

	/**
	 * Measures and lays out the decor view exactly at the size it already has, so child positions
	 * and getLocationOnScreen are current; drag calls it again because the view tree changes
	 * during a drag.
	 */
	private void layout() {
		View root = launcher.getWindow().getDecorView();
		int w = root.getWidth();
		int h = root.getHeight();
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
	}

	/** Runs the main looper and draws frames for half a second, so scroll animations finish. */
	private void animate() {
		// One bitmap is reused for every frame. 40 steps of 20 ms advance the main looper 800 ms,
		// and each draw lets views whose scroll advances on draw move on.
		View root = launcher.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			root.draw(canvas);
		}
	}

	/**
	 * Matches the top-left cell stored in each child's layout params, so an item spanning several
	 * cells is found only at its origin; null when no child starts there.
	 */
	private static View childAt(CellLayout cl, int x, int y) {
		for (int i = 0; i < cl.getChildCount(); i++) {
			CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cl.getChildAt(i).getLayoutParams();
			if (lp.cellX == x && lp.cellY == y) {
				return cl.getChildAt(i);
			}
		}
		return null;
	}

	/** Sends a touch at a screen point to the window. */
	private void touch(int action, int x, int y) {
		// Down time and event time are both now, with meta state 0; the event is recycled after
		// dispatch because obtain takes it from a pool.
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		launcher.getWindow().getDecorView().dispatchTouchEvent(ev);
		ev.recycle();
	}

	/**
	 * Screen centre with integer halves: a view at (100, 200) that is 81 by 60 gives (140, 230).
	 */
	private static int[] centre(View v) {
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		return new int[] { loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2 };
	}

	private CellLayout screen(int i) {
		return (CellLayout) workspace.getChildAt(i);
	}

	/**
	 * Searches the current screen only; contentEquals is used because a title is a CharSequence,
	 * not necessarily a String.
	 */
	private View desktopViewTitled(String title) {
		CellLayout cl = screen(workspace.getCurrentScreen());
		for (int i = 0; i < cl.getChildCount(); i++) {
			Object tag = cl.getChildAt(i).getTag();
			if (tag instanceof ShortcutInfo && title.contentEquals(((ShortcutInfo) tag).title)) {
				return cl.getChildAt(i);
			}
		}
		return null;
	}

	/** The row of an item: {container, screen, cellX, cellY, spanX, spanY}, or null. */
	private int[] row(long id) {
		// Array positions follow the projection: 0 container, 1 screen, 2 cellX, 3 cellY, 4 spanX,
		// 5 spanY. Null means the item has no row, as after a delete.
		try (Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
				new String[] { "container", "screen", "cellX", "cellY", "spanX", "spanY" }, "_id=?",
				new String[] { String.valueOf(id) }, null)) {
			if (!c.moveToFirst()) {
				return null;
			}
			return new int[] { c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4), c.getInt(5) };
		}
	}

	/** Clicks a row of the latest dialog's list. */
	private static void pickInLatestDialog(int position) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView list = LauncherRun.latestList();
		// The item click passes no view and uses the position as id. The main looper is then idled
		// so work the click posts, such as the next dialog, has run.
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses the first empty cell of the current screen; returns its {x, y}. */
	private int[] longPressEmptyCell() {
		CellLayout cl = screen(workspace.getCurrentScreen());
		// The occupied grid is indexed [x][y]; scanning y outer and x inner picks the first free
		// cell in reading order, top row first.
		boolean[][] occupied = cl.getOccupiedLocation();
		for (int y = 0; y < cl.getCountY(); y++) {
			for (int x = 0; x < cl.getCountX(); x++) {
				if (!occupied[x][y]) {
					int[] loc = new int[2];
					cl.getLocationOnScreen(loc);
					// Cell size is the inner size without padding divided by the count. A 480-wide
					// layout with no padding and 4 columns gives 120, so cell x 1 is pressed 180
					// pixels from the layout's left.
					int w = (cl.getWidth() - cl.getLeftPadding() - cl.getRightPadding()) / cl.getCountX();
					int h = (cl.getHeight() - cl.getTopPadding() - cl.getBottomPadding()) / cl.getCountY();
					// The down event records the press point, and the long click on the CellLayout
					// takes its cell from it; the cancel ends the gesture so no click follows.
					touch(MotionEvent.ACTION_DOWN, loc[0] + cl.getLeftPadding() + x * w + w / 2,
							loc[1] + cl.getTopPadding() + y * h + h / 2);
					assertTrue(launcher.onLongClick(cl));
					touch(MotionEvent.ACTION_CANCEL, 0, 0);
					shadowOf(Looper.getMainLooper()).idle();
					return new int[] { x, y };
				}
			}
		}
		// Reached only when every cell of the current screen is occupied.
		throw new AssertionError("no empty cell");
	}

	@Test
	public void homeScreenShowsScreensDockIndicatorAndPages() {
		// First-run defaults: five screens, the middle one current and default, one indicator
		// child per screen, and four dock slots.
		assertEquals(5, workspace.getChildCount());
		assertEquals(2, workspace.getCurrentScreen());
		assertEquals(2, workspace.getDefaultScreen());
		DesktopIndicator indicator = (DesktopIndicator) launcher.findViewById(R.id.desktop_indicator);
		assertEquals(5, indicator.getChildCount());
		assertEquals(4, launcher.getDockBar().getDockViewArray().length);
		assertTrue(launcher.getDockBar().isShown());

		// a swipe to the left shows the next screen
		long down = SystemClock.uptimeMillis();
		View root = launcher.getWindow().getDecorView();
		int y = workspace.getHeight() / 2;
		int w = workspace.getWidth() - 10;
		// Seven events 20 ms apart with x = w - w*i/8, going from w down to w/4 at the up. For w
		// 800 that is 800, 700, 600, 500, 400, 300, 200: a leftward move of three quarters of the
		// width in 120 ms.
		for (int i = 0; i <= 6; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent ev = MotionEvent.obtain(down, down + i * 20, action, w - w * i / 8, y, 0);
			root.dispatchTouchEvent(ev);
			ev.recycle();
		}
		animate();
		// Launcher and workspace must agree on the new current screen.
		assertEquals(3, workspace.getCurrentScreen());
		assertEquals(3, launcher.getCurrentWorkspace());
	}

	@Test
	public void tapOnShortcutStartsItsApp() {
		View browser = desktopViewTitled("Browser");
		browser.performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"),
				started.getComponent());

		// With activity checking on, starting an intent that resolves to no installed activity
		// fails, so the shortcut pointed at an unknown component must show the activity_not_found
		// toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		((ShortcutInfo) browser.getTag()).intent.setComponent(new ComponentName("gone.app", "gone.app.Main"));
		browser.performClick();
		assertEquals(launcher.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressOnEmptyCellAddsFolderAndApplication() {
		int[] cell = longPressEmptyCell();
		// The add dialog of an empty cell has five rows. As used here, 1 makes a folder, 4 then 0
		// an application, 2 the wallpaper chooser, 3 then 2 the cleaner, and 0 a system widget.
		assertEquals(5, LauncherRun.latestList().getAdapter().getCount());
		pickInLatestDialog(1);
		View folder = childAt(screen(2), cell[0], cell[1]);
		assertTrue(folder instanceof FolderIcon);
		UserFolderInfo folderInfo = (UserFolderInfo) folder.getTag();
		// The new folder's row must hold the long-pressed cell, with container -100 as in the
		// other desktop checks.
		assertEquals(-100, row(folderInfo.id)[0]);
		assertEquals(cell[0], row(folderInfo.id)[2]);
		assertEquals(cell[1], row(folderInfo.id)[3]);

		cell = longPressEmptyCell();
		pickInLatestDialog(4);
		pickInLatestDialog(0);
		View icon = childAt(screen(2), cell[0], cell[1]);
		ShortcutInfo info = (ShortcutInfo) icon.getTag();
		assertEquals(-100, row(info.id)[0]);
		assertEquals(2, row(info.id)[1]);
		assertEquals(cell[0], row(info.id)[2]);
		icon.performClick();
		assertEquals(info.intent.getComponent(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());

		longPressEmptyCell();
		pickInLatestDialog(2);
		// The wallpaper row starts a chooser for a result whose wrapped EXTRA_INTENT has the
		// set-wallpaper action; an OK result is then fed back.
		Intent chooser = shadowOf(launcher).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SET_WALLPAPER,
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(launcher).receiveResult(chooser, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().cancel(); // the add dialog shows again after any result
		// Idling after the cancel lets the dismissal finish before the next long press opens a new
		// dialog.
		shadowOf(Looper.getMainLooper()).idle();

		cell = longPressEmptyCell();
		pickInLatestDialog(3);
		pickInLatestDialog(2); // the cleaner
		CustomWidget cleaner = (CustomWidget) childAt(screen(2), cell[0], cell[1]).getTag();
		// The placed cleaner's item carries type 1013, and its row sits on the desktop like the
		// other items.
		assertEquals(1013, cleaner.itemType);
		assertEquals(-100, row(cleaner.id)[0]);

		// a system widget with a configure screen: picked, configured, then placed
		AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
		provider.provider = new ComponentName("com.example.clock", "com.example.clock.Widget");
		provider.configure = new ComponentName("com.example.clock", "com.example.clock.Setup");
		provider.minWidth = 1;
		provider.minHeight = 1;
		// The provider is at least 1 by 1 and declares a configure activity, so placing it takes a
		// pick step and then a configure step.
		shadowOf(AppWidgetManager.getInstance(launcher)).addInstalledProvider(provider);
		cell = longPressEmptyCell();
		pickInLatestDialog(0);
		// The launcher allocates the widget id and puts it in the pick intent. The shadow
		// AppWidgetManager binds that id as the system picker would, and the id is then returned
		// as the result.
		Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
		int id = pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		shadowOf(AppWidgetManager.getInstance(launcher)).bindAppWidgetId(id, provider.provider);
		Intent result = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, result);
		Intent configure = shadowOf(launcher).getNextStartedActivityForResult().intent;
		// Because a configure activity is declared, the pick result only starts configure; the
		// widget is placed after the configure result once the main looper is idled.
		assertEquals(provider.configure, configure.getComponent());
		shadowOf(launcher).receiveResult(configure, Activity.RESULT_OK, result);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(id, ((LauncherAppWidgetInfo) childAt(screen(2), cell[0], cell[1]).getTag()).appWidgetId);
	}

	/** Long-presses a desktop item and drags it to a screen point, resting there while scrolling. */
	private void drag(View item, int x, int y) {
		// The long click starts the drag and hides the original view. Two moves at the target and
		// two animate passes (1.6 s of looper time) let any scroll caused by resting near an edge
		// run before the up drops the item.
		layout();
		int[] from = centre(item);
		touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
		assertTrue(launcher.onLongClick(item));
		assertEquals(View.INVISIBLE, item.getVisibility());
		layout();
		touch(MotionEvent.ACTION_MOVE, x, y);
		touch(MotionEvent.ACTION_MOVE, x, y);
		animate();
		animate();
		touch(MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void dragMovesItemAndDropZonesTakeIt() {
		View browser = desktopViewTitled("Browser");
		ShortcutInfo info = (ShortcutInfo) browser.getTag();
		int[] from = centre(browser);

		// to the empty cell below it: the row moves
		drag(browser, from[0], from[1] + browser.getHeight() * 2);
		// The drop point was two icon heights below the centre, so the saved cellY must lie below
		// row 1 and match the in-memory cellY.
		assertEquals(screen(2), browser.getParent());
		assertEquals(View.VISIBLE, browser.getVisibility());
		int[] r = row(info.id);
		assertEquals(-100, r[0]);
		assertEquals(info.cellY, r[3]);
		assertTrue(r[3] > 1);

		// to the uninstall zone: the system is asked to remove the package, the icon stays
		drag(browser, centre(launcher.findViewById(R.id.uninstall_zone))[0],
				centre(launcher.findViewById(R.id.uninstall_zone))[1]);
		// A drop on the uninstall zone starts ACTION_DELETE with the package URI and leaves the
		// icon where it was on screen 2.
		Intent delete = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.android.browser", delete.getDataString());
		assertEquals(screen(2), browser.getParent());

		// to the info zone: the app's details
		int[] infoZone = centre(launcher.findViewById(R.id.info_zone));
		drag(browser, infoZone[0], infoZone[1]);
		assertEquals("package:com.android.browser",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		// resting at an edge pages there: right to screen 3, and left back to screen 2
		int edge = launcher.getWindow().getDecorView().getWidth() - 2;
		// x = window width - 2 rests at the right edge and x = 2 at the left; each time the item
		// follows onto the new screen, and its row's screen changes with it.
		drag(browser, edge, centre(browser)[1]);
		assertEquals(3, workspace.getCurrentScreen());
		assertEquals(screen(3), browser.getParent());
		assertEquals(3, row(info.id)[1]);
		drag(browser, 2, centre(browser)[1]);
		assertEquals(2, workspace.getCurrentScreen());
		assertEquals(2, row(info.id)[1]);

		// onto a folder: it goes into the folder
		View folder = null;
		// The loop keeps the last FolderIcon found on screen 2.
		for (int i = 0; i < screen(2).getChildCount(); i++) {
			if (screen(2).getChildAt(i) instanceof FolderIcon) {
				folder = screen(2).getChildAt(i);
			}
		}
		UserFolderInfo folderInfo = (UserFolderInfo) folder.getTag();
		int[] f = centre(folder);
		drag(browser, f[0], f[1]);
		// Taken into the folder, the icon leaves the screen, its row's container becomes the
		// folder's id, and the folder's contents list gains the same info.
		assertNull(browser.getParent());
		assertEquals(folderInfo.id, row(info.id)[0]);
		assertTrue(folderInfo.contents.contains(info));

		// the folder to the delete zone: view, row and contents go
		int[] del = centre(launcher.findViewById(R.id.delete_zone));
		// Deleting the folder removes its view, its row and the rows of its contents; the delete
		// zone is hidden once the drag ends.
		drag(folder, del[0], del[1]);
		assertNull(folder.getParent());
		assertNull(row(folderInfo.id));
		assertNull(row(info.id));
		assertFalse(launcher.findViewById(R.id.delete_zone).isShown());
	}

	@Test
	public void dockSlotTakesPickedAppAndHandleOpensDrawer() {
		DockBar dock = launcher.getDockBar();
		DockBar.DockItem slot = null;
		// The first empty dock slot is chosen; clicking its child opens an app list, and row 0
		// fills the slot.
		for (DockBar.DockItem item : dock.getDockViewArray()) {
			if (item.mInfo == null) {
				slot = item;
				break;
			}
		}
		assertNotNull(slot);
		slot.getChildAt(0).performClick();
		pickInLatestDialog(0);
		ShortcutInfo info = slot.mInfo;
		int[] r = row(info.id);
		// A dock item's row has container -101 and keeps the slot's position in cellX.
		assertEquals(-101, r[0]);
		assertEquals(slot.mPosition, r[2]);

		launcher.getHandleView().performClick();
		assertTrue(launcher.isAllAppsVisible());
	}

	@Test
	public void widgetResizeIsSavedOnBack() {
		AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
		provider.provider = new ComponentName("com.example.clock", "com.example.clock.Widget");
		provider.minWidth = 1;
		provider.minHeight = 1;
		shadowOf(AppWidgetManager.getInstance(launcher)).addInstalledProvider(provider);

		workspace.setScreen(0);
		int[] cell = longPressEmptyCell();
		pickInLatestDialog(0);
		Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
		int id = pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		shadowOf(AppWidgetManager.getInstance(launcher)).bindAppWidgetId(id, provider.provider);
		shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		// Any dialog still showing after the result is dismissed, so none sits over the window
		// during the steps below.
		if (ShadowDialog.getLatestDialog() != null) {
			ShadowDialog.getLatestDialog().dismiss();
		}
		layout();
		CellLayout cl = screen(0);
		View host = childAt(cl, cell[0], cell[1]);
		LauncherAppWidgetInfo widget = (LauncherAppWidgetInfo) host.getTag();
		assertEquals(id, widget.appWidgetId);
		// The new widget's saved row starts one column wide.
		assertEquals(1, row(widget.id)[4]);

		// long-pressed and dropped back on its own cells, the widget gets the resize frame
		int[] at = centre(host);
		// Dropping the widget back on its own cells opens the resize frame, which is found as the
		// drag layer's last child.
		drag(host, at[0], at[1]);
		View handler = launcher.getDragLayer().getChildAt(launcher.getDragLayer().getChildCount() - 1);
		assertTrue(handler instanceof ResizeViewHandler);
		layout();
		// pull the right edge one cell further
		int cellW = (cl.getWidth() - cl.getLeftPadding() - cl.getRightPadding()) / cl.getCountX();
		int[] loc = new int[2];
		host.getLocationOnScreen(loc);
		int right = loc[0] + host.getWidth();
		int midY = loc[1] + host.getHeight() / 2;
		// The right edge is pulled half a cell and then a whole cell, where cellW is the inner
		// width without padding over the column count; the span becomes 2.
		touch(MotionEvent.ACTION_DOWN, right, midY);
		touch(MotionEvent.ACTION_MOVE, right + cellW / 2, midY);
		touch(MotionEvent.ACTION_MOVE, right + cellW, midY);
		touch(MotionEvent.ACTION_UP, right + cellW, midY);
		assertEquals(2, ((CellLayout.LayoutParams) host.getLayoutParams()).cellHSpan);
		// moved down to the last row, its top edge pulled up half a cell: the snapped frame stays in the grid
		int cellH = (cl.getHeight() - cl.getTopPadding() - cl.getBottomPadding()) / cl.getCountY();
		int[] mid = centre(host);
		// down moves the pointer by the rows left below the widget. With 4 rows and cellY 0 it is
		// 3 cells lower, so the frame lands on the last row.
		int down = mid[1] + (cl.getCountY() - 1 - cell[1]) * cellH;
		touch(MotionEvent.ACTION_DOWN, mid[0], mid[1]);
		touch(MotionEvent.ACTION_MOVE, mid[0], down);
		touch(MotionEvent.ACTION_UP, mid[0], down);
		layout();
		CellLayout.LayoutParams lp = (CellLayout.LayoutParams) host.getLayoutParams();
		assertEquals(cl.getCountY() - 1, lp.cellY);
		host.getLocationOnScreen(loc);
		// Pulling the top edge up half a cell from the last row must still snap to a frame that
		// ends inside the grid.
		touch(MotionEvent.ACTION_DOWN, mid[0], loc[1]);
		touch(MotionEvent.ACTION_MOVE, mid[0], loc[1] - cellH / 2);
		touch(MotionEvent.ACTION_UP, mid[0], loc[1] - cellH / 2);
		assertTrue(lp.cellY + lp.cellVSpan <= cl.getCountY());

		// Back commits the frame: the saved row gets spanX 2 and a bottom edge on the grid's last
		// row, and the resize frame is removed from its parent.
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(2, row(widget.id)[4]);
		assertEquals(cl.getCountY(), row(widget.id)[3] + row(widget.id)[5]);
		assertFalse(handler.getParent() != null);
	}

	@Test
	public void homeKeyStateAndRotation() throws Exception {
		workspace.setScreen(4);
		Bundle state = new Bundle();
		// Saved state carries the current screen under launcher.current_screen, and a new activity
		// set up with that bundle opens on screen 4.
		controller.saveInstanceState(state);
		assertEquals(4, state.getInt("launcher.current_screen"));
		Launcher restored = Robolectric.buildActivity(Launcher.class).setup(state).get();
		LauncherRun.settle();
		assertEquals(4, restored.getWorkspace().getCurrentScreen());

		// A HOME intent to the running launcher scrolls back to the default screen once frames are
		// animated.
		launcher.onNewIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
		animate();
		assertTrue(workspace.isDefaultScreenShowing());

		launcher.getHandleView().performClick();
		assertTrue(launcher.isAllAppsVisible());
		launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(launcher.isAllAppsVisible());

		// Back leaves the screen editor that a long press on the handle opens
		launcher.onLongClick(launcher.getHandleView());
		// A long press on the handle opens the screen editor, which hides the drag layer; Back
		// shows it again and leaves screen 2 current.
		assertEquals(View.INVISIBLE, launcher.getDragLayer().getVisibility());
		launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, launcher.getDragLayer().getVisibility());
		assertEquals(2, workspace.getCurrentScreen());

		// rotation swaps the grid of every screen
		int countX = screen(0).getCountX();
		int countY = screen(0).getCountY();
		// In landscape each screen's column and row counts swap; the qualifiers are set back to
		// portrait and applied at the end.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(launcher.getResources().getConfiguration());
		layout();
		assertEquals(countY, screen(0).getCountX());
		assertEquals(countX, screen(0).getCountY());
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange(launcher.getResources().getConfiguration());

	}

	@Test
	public void dropTargetsAcceptOnlyWhatTheyCanTake() {
		RuiDeleteAppZone uninstall = (RuiDeleteAppZone) launcher.findViewById(R.id.uninstall_zone);
		DeleteZone delete = (DeleteZone) launcher.findViewById(R.id.delete_zone);
		DockBar dock = launcher.getDockBar();
		ShortcutInfo browser = (ShortcutInfo) desktopViewTitled("Browser").getTag();

		// The uninstall zone refuses a widget and a folder, each with its own toast, and accepts a
		// desktop shortcut.
		assertFalse(uninstall.acceptDrop(workspace, 0, 0, 0, 0, null, new LauncherAppWidgetInfo(5)));
		assertEquals(launcher.getString(R.string.widgetshortcut), ShadowToast.getTextOfLatestToast());
		assertFalse(uninstall.acceptDrop(workspace, 0, 0, 0, 0, null, new UserFolderInfo()));
		assertEquals(launcher.getString(R.string.notapps), ShadowToast.getTextOfLatestToast());
		assertTrue(uninstall.acceptDrop(workspace, 0, 0, 0, 0, null, browser));

		// a system package is refused with its toast; an app of the drawer or the dock is taken
		android.content.pm.PackageInfo system = new android.content.pm.PackageInfo();
		system.packageName = "com.android.settings";
		system.applicationInfo = new android.content.pm.ApplicationInfo();
		system.applicationInfo.packageName = system.packageName;
		system.applicationInfo.flags = android.content.pm.ApplicationInfo.FLAG_SYSTEM;
		// Installed with FLAG_SYSTEM, the settings package is refused with the systemitem toast.
		shadowOf(launcher.getPackageManager()).installPackage(system);
		ShortcutInfo settings = new ShortcutInfo();
		settings.intent = new Intent(Intent.ACTION_MAIN).setComponent(
				new ComponentName("com.android.settings", "com.android.settings.Settings"));
		assertFalse(uninstall.acceptDrop(workspace, 0, 0, 0, 0, null, settings));
		assertEquals(launcher.getString(R.string.systemitem), ShadowToast.getTextOfLatestToast());
		// The notes app from the drawer is used, or the first drawer app if none matches. With the
		// dock as source it is accepted, and the drop starts a delete for its package.
		AppInfo app = launcher.getModel().getAllAppsList().data.get(0);
		for (AppInfo a : launcher.getModel().getAllAppsList().data) {
			if (a.componentName.getPackageName().equals("com.example.notes")) {
				app = a;
			}
		}
		assertTrue(uninstall.acceptDrop(dock, 0, 0, 0, 0, null, app));
		uninstall.onDrop(dock, 0, 0, 0, 0, null, app);
		assertEquals("package:com.example.notes",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		// the delete zone takes desktop items, not the drawer's apps
		assertTrue(delete.acceptDrop(workspace, 0, 0, 0, 0, null, browser));
		// The delete zone refuses a drawer AppInfo even though it takes the desktop shortcut.
		assertFalse(delete.acceptDrop(workspace, 0, 0, 0, 0, null, app));

		// the dock takes apps on a free slot only, no download entries
		layout();
		DockBar.DockItem free = null;
		DockBar.DockItem taken = null;
		// The loop ends with the last free dock slot and the last taken one; their centres serve
		// as drop points.
		for (DockBar.DockItem item : dock.getDockViewArray()) {
			if (item.mInfo == null) {
				free = item;
			} else {
				taken = item;
			}
		}
		int[] slot = centre(free);
		// A free slot takes a shortcut and refuses a DownLoadAppsInfo.
		assertTrue(dock.acceptDrop(workspace, slot[0], slot[1], 0, 0, null, browser));
		assertFalse(dock.acceptDrop(workspace, slot[0], slot[1], 0, 0, null,
				new com.calvafen.mid.launcher.downloadapps.DownLoadAppsInfo()));
		slot = centre(taken); // the first-run dock has apps
		assertFalse(dock.acceptDrop(workspace, slot[0], slot[1], 0, 0, null, browser));

		// a folder takes shortcuts not already in it, while it is on the current screen
		View folderView = null;
		for (int i = 0; i < screen(2).getChildCount(); i++) {
			if (screen(2).getChildAt(i) instanceof FolderIcon) {
				folderView = screen(2).getChildAt(i);
			}
		}
		FolderIcon folder = (FolderIcon) folderView;
		UserFolderInfo folderInfo = (UserFolderInfo) folder.getTag();
		// The folder first sees the drag enter. It then takes a shortcut from outside, refuses one
		// whose container is its own id, and refuses another folder.
		folder.onDragEnter(workspace, 0, 0, 0, 0,
				new DragView(launcher, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)), browser);
		assertTrue(folder.acceptDrop(workspace, 0, 0, 0, 0, null, browser));
		ShortcutInfo inside = new ShortcutInfo();
		inside.container = folderInfo.id;
		assertFalse(folder.acceptDrop(workspace, 0, 0, 0, 0, null, inside));
		assertFalse(folder.acceptDrop(workspace, 0, 0, 0, 0, null, new UserFolderInfo()));
		// Once screen 3 is current, the folder on screen 2 refuses even the shortcut it took
		// before.
		workspace.setScreen(3);
		assertFalse(folder.acceptDrop(workspace, 0, 0, 0, 0, null, browser));
	}

	@Test
	public void resizeCollisionCountsOtherItemsNotTheWidgetItself() {
		ShortcutInfo browser = (ShortcutInfo) desktopViewTitled("Browser").getTag();
		android.graphics.Rect onBrowser = new android.graphics.Rect(browser.cellX, browser.cellY,
				browser.cellX + 1, browser.cellY + 1);
		// ocuppiedArea takes a screen, the id of the widget being resized and a cell rectangle
		// whose right and bottom are exclusive. The Browser cell counts on screen 2 but not on
		// screen 4.
		assertTrue(launcher.ocuppiedArea(2, 7, new android.graphics.Rect(onBrowser)));
		assertFalse(launcher.ocuppiedArea(4, 7, new android.graphics.Rect(onBrowser)));

		LauncherAppWidgetInfo widget = new LauncherAppWidgetInfo(7);
		widget.screen = 4;
		widget.cellX = 0;
		widget.cellY = 0;
		widget.spanX = 2;
		widget.spanY = 2;
		launcher.addItemInDesktop(widget);
		// The 2 by 2 widget at (0,0) was built with 7. Passed 7, it is not counted even against a
		// 3 by 3 rectangle over it. Passed 8, it collides at cell (1,1) but not in column 2, which
		// lies beyond its span.
		assertFalse(launcher.ocuppiedArea(4, 7, new android.graphics.Rect(0, 0, 3, 3)));
		assertTrue(launcher.ocuppiedArea(4, 8, new android.graphics.Rect(1, 1, 2, 2)));
		assertFalse(launcher.ocuppiedArea(4, 8, new android.graphics.Rect(2, 0, 3, 2)));

		// a folder added to the screen counts as well
		workspace.setScreen(4);
		// A folder placed at cell (3,2) of the current screen 4 makes the rectangle from (2,2) to
		// (4,3) occupied.
		UserFolderInfo folder = new UserFolderInfo();
		folder.title = "F";
		launcher.addFolderToCellLayout(folder, 3, 2);
		assertTrue(launcher.ocuppiedArea(4, 7, new android.graphics.Rect(2, 2, 4, 3)));

		// and so does an application added through the add dialog
		CellLayout.CellInfo cell = new CellLayout.CellInfo();
		// The add cell's cellX is 3, and the app picked from row 0 is then expected to occupy cell
		// (3,0) of screen 4.
		cell.cellX = 3;
		launcher.mAddItemCellInfo = cell;
		launcher.addAppToDesktop();
		pickInLatestDialog(0);
		assertTrue(launcher.ocuppiedArea(4, 7, new android.graphics.Rect(3, 0, 4, 1)));
	}
}
