package com.calvafen.mid.launcher.indicator;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.calvafen.mid.launcher.DragLayer;
import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.LauncherRun;
import com.calvafen.mid.launcher.standard.AllApps2D;
import com.calvafen.mid.launcher.standard.RuiScreenLayout;
import com.dorletec.mid.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IndicatorTest {
	/** After a turn to landscape, an app dragged over a ring item shades that item's sector of the new, smaller ring; the centre item is sized to it too. */
	@Test
	public void ringFollowsRotation() throws Exception {
		ActivityController<Launcher> controller = LauncherRun.start();
		Launcher launcher = controller.get();
		AllApps2D drawer = launcher.getAllApps2D();
		launcher.getHandleView().performClick();
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(launcher.getResources().getConfiguration());
		launcher.setCategoryEdit(true);
		LauncherRun.settle();
		View icon = null;
		for (int s = 0; icon == null; s++) {
			icon = ((RuiScreenLayout) drawer.getAppWorkspace().getChildAt(s)).getAppsCellLayout().getChildAt(0);
		}
		assertTrue(icon.performLongClick());
		LauncherRun.settle();
		RingViewLayout ring = drawer.getRingViewLayout();
		View item = ring.getChildAt(0);
		int[] at = new int[2];
		item.getLocationOnScreen(at);
		DragLayer dragLayer = (DragLayer) launcher.findViewById(R.id.drag_layer);
		dragLayer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
				at[0] + item.getWidth() / 2, at[1] + item.getHeight() / 2, 0));
		LauncherRun.settle();
		int w = ring.getWidth(), h = ring.getHeight();
		Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		ring.draw(new Canvas(shot));
		// the item's sector is shaded out to the view's edge; the ring's hole, a quarter of the width
		// round the middle, is not
		assertNotEquals(0, shot.getPixel(w / 40, h / 2));
		assertEquals(0, shot.getPixel(w / 2 - w / 5, h / 2));
		// and the centre circle's item takes its share of the new width
		CircleViewLayout circle = drawer.getCircleViewLayout();
		assertEquals((int) (circle.layoutWidth * 0.35), circle.getChildAt(0).getWidth());
		dragLayer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange(launcher.getResources().getConfiguration());
	}
}
