/*
 * Lays out one page of the all-apps grid in fixed cells. Both passes get the column and row counts
 * and paddings from grid(), which swaps the axes by orientation. onMeasure sizes each child to its
 * cell span and onLayout places it at its cell origin, so the two passes must compute the same
 * cell size.
 */
package com.calvafen.mid.launcher.standard;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import com.calvafen.mid.launcher.CellGridLayout;
import com.calvafen.mid.launcher.UtiliesDimension;

/**
 * One page of the all-apps grid. Each child sits in the cell (cellX, cellY) of its LayoutParams;
 * cells share the room left inside the app paddings evenly.
 */
public class AppsCellLayout extends CellGridLayout {

	public AppsCellLayout(Context context) {
		super(context);
	}

	public AppsCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppsCellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private boolean isPortrait() {
		return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	/** {columns, rows, left, top, right, bottom} for the current orientation. */
	private int[] grid() {
		UtiliesDimension d = UtiliesDimension.getInstance(getContext());
		// In portrait the short axis runs across, so it gives the columns and its start/end
		// paddings become left/right; landscape swaps both.
		if (isPortrait()) {
			return new int[] { d.getAppShortAxisCells(), d.getAppLongAxisCells(),
					d.getAppShortStartPadding(), d.getAppLongStartPadding(),
					d.getAppShortEndPadding(), d.getAppLongEndPadding() };
		}
		return new int[] { d.getAppLongAxisCells(), d.getAppShortAxisCells(),
				d.getAppLongStartPadding(), d.getAppShortStartPadding(),
				d.getAppLongEndPadding(), d.getAppShortEndPadding() };
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int[] g = grid();
		// Room inside the paddings, split evenly and rounded down: width 720, paddings 16 and 24
		// and 4 columns give (720-40)/4 = 170. max(1) stops a zero count from dividing by zero,
		// and max(0) stops oversized paddings from giving a negative size.
		int cellW = Math.max(0, (width - g[2] - g[4]) / Math.max(1, g[0]));
		int cellH = Math.max(0, (height - g[3] - g[5]) / Math.max(1, g[1]));
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// A child spanning cellHSpan by cellVSpan cells gets exactly that much room.
			child.measure(MeasureSpec.makeMeasureSpec(cellW * lp.cellHSpan, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(cellH * lp.cellVSpan, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int[] g = grid();
		// Uses the same formula on the laid-out bounds, so the positions line up with the measured
		// sizes.
		int cellW = Math.max(0, (r - l - g[2] - g[4]) / Math.max(1, g[0]));
		int cellH = Math.max(0, (b - t - g[3] - g[5]) / Math.max(1, g[1]));
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// Origins ignore spans: cellX 2, cellW 170 and left padding 16 give x = 356.
			int x = g[2] + lp.cellX * cellW;
			int y = g[3] + lp.cellY * cellH;
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}
}
