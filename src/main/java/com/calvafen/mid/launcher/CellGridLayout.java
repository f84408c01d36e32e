/*
 * Gives grid views a shared LayoutParams type that holds a cell position and span. It makes the
 * ViewGroup create and accept only that type, whether the params come from XML, from another
 * params object or from no params at all.
 */
package com.calvafen.mid.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A grid whose children carry the cell LayoutParams below (cellX, cellY and the spans): the
 * desktop's CellLayout and the drawer's AppsCellLayout.
 */
public abstract class CellGridLayout extends ViewGroup {

	public CellGridLayout(Context context) {
		super(context);
	}

	public CellGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CellGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// A child added without params takes the top-left cell with a 1x1 span.
		return new LayoutParams(0, 0, 1, 1);
	}

	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		public int cellX;
		public int cellY;
		/**
		 * The spans default to one cell for params made from XML or from another params object.
		 */
		public int cellHSpan = 1;
		public int cellVSpan = 1;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
			// Width and height are MATCH_PARENT; CellLayout's onMeasure ignores them and sizes the
			// child from its spans.
			super(MATCH_PARENT, MATCH_PARENT);
			this.cellX = cellX;
			this.cellY = cellY;
			this.cellHSpan = cellHSpan;
			this.cellVSpan = cellVSpan;
		}
	}
}
