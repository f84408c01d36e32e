package com.calvafen.mid.launcher.thumbnail;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.LauncherRun;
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

	@Test
	public void addOpenDeleteAndLeave() throws Exception {
		Launcher launcher = LauncherRun.start().get();
		int screens = launcher.getWorkspace().getChildCount();
		launcher.getMenuManager().showScreenEdit();
		ThumbParentGroup group = (ThumbParentGroup) launcher.findViewById(R.id.thumbParent);
		assertEquals(View.VISIBLE, group.getVisibility());
		grid = (DragGrid) group.getChildAt(0);
		assertEquals(screens + 1, grid.getAdapter().getCount());

		tap(screens); // the add tile
		LauncherRun.settle();
		assertEquals(screens + 1, launcher.getWorkspace().getChildCount());
		assertEquals(screens + 1, UtiliesDimension.getBackUpPreferences(launcher).getInt("workspacenum", 0));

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

		launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, group.getVisibility());
		LauncherRun.finishScroll(launcher.getWorkspace());
		assertEquals(screens - 1, launcher.getWorkspace().getCurrentScreen());
	}
}
