package com.calvafen.mid.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cell finding and occupancy of a home screen. */
@RunWith(RobolectricTestRunner.class)
public class CellLayoutTest {

	@Test
	public void findCellForSpanTakesTouchedCellElseFirstFreeArea() {
		// 4 x 4 grid, flattened [y * 4 + x]; row 0 full, (0,1) taken
		boolean[] flat = new boolean[16];
		for (int x = 0; x < 4; x++) {
			flat[x] = true;
		}
		flat[4] = true;
		CellLayout.CellInfo info = new CellLayout.CellInfo();
		info.findVacantCellsFromOccupied(flat, 4, 4);
		int[] xy = new int[2];

		info.cellX = 3;
		info.cellY = 3;
		assertTrue(info.findCellForSpan(xy, 1, 1));
		assertArrayEquals(new int[] { 3, 3 }, xy);

		info.cellX = 0;
		info.cellY = 0; // taken: first free cell in reading order
		assertTrue(info.findCellForSpan(xy, 1, 1));
		assertArrayEquals(new int[] { 1, 1 }, xy);

		info.cellX = 3; // a 2 x 2 span does not fit at (3,3): first fitting area
		assertTrue(info.findCellForSpan(xy, 2, 2));
		assertArrayEquals(new int[] { 1, 1 }, xy);

		assertFalse(info.findCellForSpan(xy, 4, 3));
		assertTrue(info.findCellForSpan(xy, 4, 2));
		assertArrayEquals(new int[] { 0, 2 }, xy);
		assertTrue(info.findCellForSpan(xy, 3, 3));
		assertArrayEquals(new int[] { 1, 1 }, xy);
	}

	@Test
	public void occupancyAndNearestVacantAreaFollowTheChildren() {
		CellLayout cl = new CellLayout(RuntimeEnvironment.getApplication());
		new FrameLayout(RuntimeEnvironment.getApplication()).addView(cl);
		int countX = cl.getCountX();
		int countY = cl.getCountY();
		cl.measure(View.MeasureSpec.makeMeasureSpec(countX * 100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(countY * 100 + cl.getTopPadding() + cl.getBottomPadding(),
						View.MeasureSpec.EXACTLY));
		cl.layout(0, 0, cl.getMeasuredWidth(), cl.getMeasuredHeight());

		View wide = new View(RuntimeEnvironment.getApplication());
		cl.addView(wide, new CellLayout.LayoutParams(0, 0, 2, 2));
		View single = new View(RuntimeEnvironment.getApplication());
		cl.addView(single, new CellLayout.LayoutParams(countX - 1, countY - 1, 1, 1));

		boolean[][] occ = cl.getOccupiedLocation();
		assertTrue(occ[0][0] && occ[1][1] && occ[countX - 1][countY - 1]);
		assertFalse(occ[2][0] || occ[0][2]);
		boolean[] flat = cl.getOccupiedCells();
		assertTrue(flat[countX + 1]);
		assertFalse(flat[2]);

		// nearest free cell to a point over the wide item, the item itself counting unless ignored
		int[] xy = new int[2];
		int px = cl.getLeftPadding() + 50;
		int py = cl.getTopPadding() + 50;
		assertTrue(cl.findNearestVacantArea(px, py, 1, 1, null, xy));
		assertFalse(xy[0] < 2 && xy[1] < 2);
		assertTrue(cl.findNearestVacantArea(px, py, 1, 1, wide, xy));
		assertArrayEquals(new int[] { 0, 0 }, xy);
		assertTrue("the search leaves occupancy as it was", cl.getOccupiedLocation()[0][0]);
		assertFalse(cl.findNearestVacantArea(px, py, countX + 1, 1, null, xy));

		// a touch on the item gives it as the cell, a touch on a free cell is valid and empty
		cl.measure(View.MeasureSpec.makeMeasureSpec(cl.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(cl.getHeight(), View.MeasureSpec.EXACTLY));
		cl.layout(0, 0, cl.getMeasuredWidth(), cl.getMeasuredHeight());
		CellLayout.CellInfo hit = cl.cellInfoAt(px, py);
		assertSame(wide, hit.cell);
		assertEquals(2, hit.spanX);
		CellLayout.CellInfo empty = cl.cellInfoAt(cl.getLeftPadding() + 250, cl.getTopPadding() + 50);
		assertNull(empty.cell);
		assertTrue(empty.valid);
		assertEquals(2, empty.cellX);

		// the first free cell of the screen, and none when full
		CellLayout.CellInfo vacant = cl.findAllVacantCells(null);
		assertTrue(vacant.valid);
		boolean[] full = new boolean[countX * countY];
		java.util.Arrays.fill(full, true);
		assertFalse(cl.findAllVacantCells(full).valid);
		int[] spans = cl.rectToCell(150, 1);
		assertArrayEquals(new int[] { 2, 1 }, spans);
	}
}
