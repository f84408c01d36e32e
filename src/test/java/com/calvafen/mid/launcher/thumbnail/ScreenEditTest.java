package com.calvafen.mid.launcher.thumbnail;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.LauncherRun;
import com.calvafen.mid.launcher.LauncherSettings;
import com.calvafen.mid.launcher.UtiliesDimension;
import com.calvafen.mid.launcher.dialog.RuiAlertDialog;
import com.dorletec.mid.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreenEditTest {
	private DragGrid grid;

	private View tile(int i) {
		return grid.getAdapter().getView(i, null, grid);
	}

	private void tap(int i) {
		grid.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		grid.performItemClick(tile(i), i, i);
	}

	/** Long-presses tile i, moves it to (x, y), lets the shifts run and ends the drag with the action end. */
	private void drag(int i, float x, float y, int end) {
		View from = grid.getChildAt(i);
		grid.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				from.getLeft() + from.getWidth() / 2, from.getTop() + from.getHeight() / 2, 0));
		grid.getOnItemLongClickListener().onItemLongClick(grid, from, i, i);
		grid.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		android.graphics.Canvas canvas = new android.graphics.Canvas(
				android.graphics.Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		for (int k = 0; k < 40; k++) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			grid.draw(canvas);
		}
		grid.onTouchEvent(MotionEvent.obtain(0, 0, end, x, y, 0));
	}

	/** Two fingers at x 100: the first at y 100, the second at y2. */
	private static MotionEvent fingers(int action, float y2) {
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		p[1].id = 1;
		c[0].x = c[1].x = c[0].y = 100;
		c[1].y = y2;
		return MotionEvent.obtain(0, 0, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static int rowsOn(Launcher launcher, int screen) {
		Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.getContentUri(), null,
				"container=-100 AND screen=?", new String[] { String.valueOf(screen) }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void addOpenDeleteAndLeave() throws Exception {
		org.robolectric.android.controller.ActivityController<Launcher> controller = LauncherRun.start();
		Launcher launcher = controller.get();
		int screens = launcher.getWorkspace().getChildCount();
		launcher.getMenuManager().showScreenEdit();
		ThumbParentGroup group = (ThumbParentGroup) launcher.findViewById(R.id.thumbParent);
		assertEquals(View.VISIBLE, group.getVisibility());
		grid = (DragGrid) group.getChildAt(0);
		assertEquals(screens + 1, grid.getAdapter().getCount());

		// Reorder by drag: the third screen (the first-run items) is dragged onto the first place.
		View home = launcher.getWorkspace().getChildAt(2);
		int homeRows = rowsOn(launcher, 2);
		assertTrue(homeRows > 0);
		assertEquals(0, rowsOn(launcher, 0));
		LauncherRun.finishScroll(launcher.getWorkspace());
		View to = grid.getChildAt(0);
		assertTrue(to.getWidth() > 0);
		drag(2, to.getLeft() + to.getWidth() / 2, to.getTop() + to.getHeight() / 2, MotionEvent.ACTION_UP);
		LauncherRun.settle();
		assertSame(home, launcher.getWorkspace().getChildAt(0));
		assertEquals(homeRows, rowsOn(launcher, 0));
		assertEquals(0, rowsOn(launcher, 2));

		tap(screens); // the add tile
		LauncherRun.settle();
		assertEquals(screens + 1, launcher.getWorkspace().getChildCount());
		assertEquals(screens + 1, UtiliesDimension.getBackUpPreferences(launcher).getInt("workspacenum", 0));

		// The next drag counts the added screen: in two full rows the top-right tile, dragged below
		// them, has no gap under it and stays.
		View topRight = launcher.getWorkspace().getChildAt(2);
		View right = grid.getChildAt(2);
		drag(2, right.getLeft() + right.getWidth() / 2, grid.getChildAt(5).getBottom() + 5, MotionEvent.ACTION_UP);
		LauncherRun.settle();
		assertSame(topRight, launcher.getWorkspace().getChildAt(2));
		// A drag cancelled by the system takes its floating tile away and gives the add tile back.
		int windows = android.view.WindowManagerGlobal.getInstance().getWindowViews().size();
		drag(1, grid.getChildAt(1).getLeft() + 1, grid.getChildAt(1).getTop() + 1, MotionEvent.ACTION_CANCEL);
		LauncherRun.settle();
		assertEquals(windows, android.view.WindowManagerGlobal.getInstance().getWindowViews().size());
		assertEquals(screens + 2, grid.getAdapter().getCount());

		tap(screens); // open the new screen
		assertFalse(launcher.getMenuManager().isMenuShowing());
		assertEquals(View.GONE, group.getVisibility());
		LauncherRun.finishScroll(launcher.getWorkspace());
		assertEquals(screens, launcher.getWorkspace().getCurrentScreen());

		// Delete it while it is the current one: the current index moves to the new last screen.
		launcher.getMenuManager().showScreenEdit();
		assertEquals(screens, launcher.getCurrentWorkspace());
		tile(screens).findViewById(R.id.ThumbnailDelete).performClick();
		LauncherRun.settle();
		assertEquals(screens, launcher.getWorkspace().getChildCount());
		assertEquals(screens - 1, launcher.getCurrentWorkspace());
		assertEquals(screens, UtiliesDimension.getBackUpPreferences(launcher).getInt("workspacenum", 0));

		// A screen that holds items asks first; Cancel keeps it.
		int full = -1;
		for (int s = 0; s < screens && full < 0; s++) {
			if (((android.view.ViewGroup) launcher.getWorkspace().getChildAt(s)).getChildCount() > 0) {
				full = s;
			}
		}
		assertTrue(full >= 0);
		tile(full).findViewById(R.id.ThumbnailDelete).performClick();
		RuiAlertDialog ask = (RuiAlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		LauncherRun.press(ask, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(screens, launcher.getWorkspace().getChildCount());

		// The home screen is set and saved.
		tile(1).findViewById(R.id.ThumbnailDefault).performClick();
		LauncherRun.settle();
		assertEquals(1, launcher.defaultWorkspace);
		assertEquals(1, UtiliesDimension.getBackUpPreferences(launcher).getInt("defaultworkspace", -1));

		// Nine screens at most: then the add tile is gone.
		for (int n = 0; n < 9 && grid.getAdapter().getItem(grid.getAdapter().getCount() - 1) == ThumbnailManagerImpl.bm; n++) {
			tap(grid.getAdapter().getCount() - 1);
		}
		LauncherRun.settle();
		assertEquals(9, launcher.getWorkspace().getChildCount());
		assertEquals(9, grid.getAdapter().getCount());
		assertEquals(9, UtiliesDimension.getBackUpPreferences(launcher).getInt("workspacenum", 0));

		// Back leaves on the current screen; Home leaves to the home screen.
		launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, group.getVisibility());
		LauncherRun.finishScroll(launcher.getWorkspace());
		assertEquals(launcher.getCurrentWorkspace(), launcher.getWorkspace().getCurrentScreen());
		launcher.getMenuManager().showScreenEdit();
		controller.newIntent(new android.content.Intent(android.content.Intent.ACTION_MAIN));
		assertEquals(View.GONE, group.getVisibility());
		LauncherRun.finishScroll(launcher.getWorkspace());
		assertEquals(1, launcher.getWorkspace().getCurrentScreen());

		// Two fingers on the desktop and only the second one moves up to the first: the pinch opens
		// the screen editor.
		View desk = launcher.getWorkspace();
		desk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		desk.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 300));
		desk.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 200));
		desk.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 150));
		assertEquals(View.VISIBLE, group.getVisibility());
	}
}
