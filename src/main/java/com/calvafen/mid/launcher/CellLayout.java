/*
 * Lays out one home screen's children on a grid whose cell count and paddings come from
 * UtiliesDimension according to orientation, and sizes each child to its span times the cell size.
 * mOccupied is rebuilt from the children's params by getOccupiedLocation before each query, so its
 * stored contents are not relied on. A touch-down records a CellInfo as the view's tag, and the
 * vacancy searches and CellInfo snapshots let callers find where a new item fits. A configuration
 * change makes the next measure read the dimensions again.
 */
package com.calvafen.mid.launcher;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * One home screen: a grid of countX x countY cells inside the paddings that UtiliesDimension
 * gives. Children carry CellLayout.LayoutParams and an ItemInfo tag.
 */
public class CellLayout extends CellGridLayout {
	private int mCountX;
	private int mCountY;
	private int mLeftPadding;
	private int mRightPadding;
	private int mTopPadding;
	private int mBottomPadding;
	private int mCellWidth;
	private int mCellHeight;
	private boolean mAllAppsToFolders;
	private boolean mDimensionsStale;

	/** Occupancy, indexed [x][y]. */
	public boolean[][] mOccupied;

	private final int[] mTmpCell = new int[2];

	public CellLayout(Context context) {
		this(context, null);
	}

	public CellLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadDimensions();
	}

	private void loadDimensions() {
		UtiliesDimension d = UtiliesDimension.getInstance(getContext());
		boolean portrait = d.isPortrait();
		// Portrait puts the short axis across: with 4 short-axis and 5 long-axis cells, portrait
		// gives 4x5 and landscape gives 5x4.
		mCountX = portrait ? d.getShortAxisCells() : d.getLongAxisCells();
		mCountY = portrait ? d.getLongAxisCells() : d.getShortAxisCells();
		mLeftPadding = portrait ? d.getShortAxisStartPadding() : d.getLongAxisStartPadding();
		mRightPadding = portrait ? d.getShortAxisEndPadding() : d.getLongAxisEndPadding();
		mTopPadding = portrait ? d.getLongAxisStartPadding() : d.getShortAxisStartPadding();
		mBottomPadding = portrait ? d.getLongAxisEndPadding() : d.getShortAxisEndPadding();
		// On a rebuild the new array is refilled from the children at once; markCells skips
		// children that lie outside the new grid. At construction there are no children yet.
		boolean[][] old = mOccupied;
		mOccupied = new boolean[mCountX][mCountY];
		if (old != null) {
			getOccupiedLocation();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// read again at the next measure, once Launcher has refreshed UtiliesDimension
		mDimensionsStale = true;
		requestLayout();
	}

	public int getCountX() {
		return mCountX;
	}

	public int getCountY() {
		return mCountY;
	}

	public int getLeftPadding() {
		return mLeftPadding;
	}

	public int getRightPadding() {
		return mRightPadding;
	}

	public int getTopPadding() {
		return mTopPadding;
	}

	public int getBottomPadding() {
		return mBottomPadding;
	}

	public int getScreen() {
		return ((ViewGroup) getParent()).indexOfChild(this);
	}

	public boolean isAllAppsToFolders() {
		return mAllAppsToFolders;
	}

	public void setAllAppsToFolders(boolean allAppsToFolders) {
		mAllAppsToFolders = allAppsToFolders;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDimensionsStale) {
			mDimensionsStale = false;
			loadDimensions();
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Example: width 480, paddings 20 and 20, and 4 columns give cells 110 wide; max(1, …)
		// keeps a cell at least one pixel when the view is narrower than its paddings.
		mCellWidth = Math.max(1, (width - mLeftPadding - mRightPadding) / mCountX);
		mCellHeight = Math.max(1, (height - mTopPadding - mBottomPadding) / mCountY);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// Each child gets exactly its span times the cell size, whatever its params' width and
			// height say.
			child.measure(MeasureSpec.makeMeasureSpec(lp.cellHSpan * mCellWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(lp.cellVSpan * mCellHeight, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Gone children are not positioned, but they still mark their cells in mOccupied.
			if (child.getVisibility() != GONE) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				int left = mLeftPadding + lp.cellX * mCellWidth;
				int top = mTopPadding + lp.cellY * mCellHeight;
				child.layout(left, top, left + child.getMeasuredWidth(),
						top + child.getMeasuredHeight());
			}
		}
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	public void cancelLongPress() {
		super.cancelLongPress();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).cancelLongPress();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The tag is set on every down, but the touch is never intercepted, so children still
			// receive it; getTag later gives the cell under the last touch-down.
			setTag(cellInfoAt((int) ev.getX(), (int) ev.getY()));
		}
		return false;
	}

	/** The CellInfo for a point of this view: the child there, or the empty cell. */
	CellInfo cellInfoAt(int x, int y) {
		getOccupiedLocation();
		CellInfo info = new CellInfo();
		info.screen = getScreen();
		info.setOccupied(mOccupied);
		int count = getChildCount();
		// Children are searched from last to first, so the topmost drawn child wins where two
		// overlap.
		for (int i = count - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
					&& y >= child.getTop() && y < child.getBottom()) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				info.cell = child;
				info.cellX = lp.cellX;
				info.cellY = lp.cellY;
				info.spanX = lp.cellHSpan;
				info.spanY = lp.cellVSpan;
				info.valid = true;
				return info;
			}
		}
		pointToCell(x, y, mTmpCell);
		info.cellX = mTmpCell[0];
		info.cellY = mTmpCell[1];
		info.spanX = 1;
		info.spanY = 1;
		// A point in the left or top padding clamps to cell 0 but counts as invalid, as does an
		// occupied cell.
		info.valid = x >= mLeftPadding && y >= mTopPadding && !mOccupied[mTmpCell[0]][mTmpCell[1]];
		return info;
	}

	/** The cell under a point of this view, clamped to the grid. */
	void pointToCell(int x, int y, int[] result) {
		// With padding 20 and cell width 110, x = 250 gives 230 / 110 = 2, and x = 10 gives -10 /
		// 110 = 0; a point past the last column clamps to countX - 1.
		result[0] = Math.max(0, Math.min(mCountX - 1, (x - mLeftPadding) / cellWidth()));
		result[1] = Math.max(0, Math.min(mCountY - 1, (y - mTopPadding) / cellHeight()));
	}

	private int cellWidth() {
		// Before the first measure mCellWidth is 0, so the UtiliesDimension size is used, which
		// also keeps the division in pointToCell from being by zero.
		return mCellWidth > 0 ? mCellWidth : UtiliesDimension.getInstance(getContext()).getCellWidth();
	}

	private int cellHeight() {
		return mCellHeight > 0 ? mCellHeight : UtiliesDimension.getInstance(getContext()).getCellHeight();
	}

	/**
	 * Finds the vacant area of the given span nearest to a point of this view, not counting
	 * ignoreView. Returns false when there is none.
	 */
	boolean findNearestVacantArea(int x, int y, int spanX, int spanY, View ignoreView, int[] result) {
		getOccupiedLocation();
		// The ignored view's cells are freed only for this search, so a moved item can land on its
		// own old cells.
		if (ignoreView != null && ignoreView.getParent() == this) {
			markCells((LayoutParams) ignoreView.getLayoutParams(), false);
		}
		double best = Double.MAX_VALUE;
		boolean found = false;
		for (int cx = 0; cx + spanX <= mCountX; cx++) {
			for (int cy = 0; cy + spanY <= mCountY; cy++) {
				if (!isVacant(mOccupied, cx, cy, spanX, spanY)) {
					continue;
				}
				// Squared distance from the point to the candidate area's centre is compared; the
				// strict < keeps the first tie found, which has the lowest cx and then the lowest
				// cy.
				double dx = mLeftPadding + (cx + spanX / 2.0) * cellWidth() - x;
				double dy = mTopPadding + (cy + spanY / 2.0) * cellHeight() - y;
				double dist = dx * dx + dy * dy;
				if (dist < best) {
					best = dist;
					result[0] = cx;
					result[1] = cy;
					found = true;
				}
			}
		}
		// Rebuilding afterwards puts the ignored view's cells back into mOccupied.
		getOccupiedLocation();
		return found;
	}

	private void markCells(LayoutParams lp, boolean value) {
		// Negative cells and cells beyond the grid are skipped, so a child whose params overrun a
		// grid shrunk by rotation marks only the cells that exist.
		for (int x = lp.cellX; x < lp.cellX + lp.cellHSpan && x < mCountX; x++) {
			for (int y = lp.cellY; y < lp.cellY + lp.cellVSpan && y < mCountY; y++) {
				if (x >= 0 && y >= 0) {
					mOccupied[x][y] = value;
				}
			}
		}
	}

	/**
	 * There is no bounds check here: callers keep cellX + spanX and cellY + spanY within the
	 * array.
	 */
	static boolean isVacant(boolean[][] occupied, int cellX, int cellY, int spanX, int spanY) {
		for (int x = cellX; x < cellX + spanX; x++) {
			for (int y = cellY; y < cellY + spanY; y++) {
				if (occupied[x][y]) {
					return false;
				}
			}
		}
		return true;
	}

	/** Rebuilds mOccupied from the children. */
	public boolean[][] getOccupiedLocation() {
		for (int x = 0; x < mCountX; x++) {
			for (int y = 0; y < mCountY; y++) {
				mOccupied[x][y] = false;
			}
		}
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			markCells((LayoutParams) getChildAt(i).getLayoutParams(), true);
		}
		return mOccupied;
	}

	/** Occupancy flattened as [y * countX + x]. */
	public boolean[] getOccupiedCells() {
		getOccupiedLocation();
		boolean[] flat = new boolean[mCountX * mCountY];
		for (int y = 0; y < mCountY; y++) {
			for (int x = 0; x < mCountX; x++) {
				// The flattening is row-major: on a grid 4 cells wide, cell (1, 2) goes to index 2
				// * 4 + 1 = 9.
				flat[y * mCountX + x] = mOccupied[x][y];
			}
		}
		return flat;
	}

	/** Vacancy of this screen; occupied (flattened) replaces the children's when not null. */
	CellInfo findAllVacantCells(boolean[] occupied) {
		CellInfo info = new CellInfo();
		info.screen = getScreen();
		info.cellX = -1;
		info.cellY = -1;
		info.spanX = 1;
		info.spanY = 1;
		// A flat array of the wrong length is ignored, and the children's occupancy is used
		// instead.
		if (occupied != null && occupied.length == mCountX * mCountY) {
			info.findVacantCellsFromOccupied(occupied, mCountX, mCountY);
		} else {
			info.setOccupied(getOccupiedLocation());
		}
		// With cellX and cellY at -1, findCellForSpan skips the touched cell and scans for the
		// first free 1x1 cell; valid tells whether the screen has any room, and the cell found
		// lands in mTmpCell, not in the CellInfo.
		info.valid = info.findCellForSpan(mTmpCell, 1, 1);
		return info;
	}

	/** Span {x, y} needed for a widget of the given minimum size in pixels. */
	public int[] rectToCell(int width, int height) {
		// Ceiling division: with cells 110 wide, a 200-pixel widget needs (200 + 109) / 110 = 2
		// columns, and each span is capped at the grid size.
		int spanX = Math.max(1, (width + cellWidth() - 1) / cellWidth());
		int spanY = Math.max(1, (height + cellHeight() - 1) / cellHeight());
		return new int[] { Math.min(spanX, mCountX), Math.min(spanY, mCountY) };
	}

	/** What a touch or a search found: a child (cell) or an empty cell, with the free cells. */
	public static class CellInfo {
		public View cell;
		public int cellX;
		public int cellY;
		public int spanX;
		public int spanY;
		public int screen;
		public boolean valid;
		private boolean[][] occupied;

		void setOccupied(boolean[][] src) {
			// Each column is cloned, so later rebuilds of mOccupied do not change this snapshot.
			occupied = new boolean[src.length][];
			for (int i = 0; i < src.length; i++) {
				occupied[i] = src[i].clone();
			}
		}

		public void findVacantCellsFromOccupied(boolean[] flat, int countX, int countY) {
			// A null flat array leaves the whole grid free.
			occupied = new boolean[countX][countY];
			if (flat == null) {
				return;
			}
			for (int y = 0; y < countY; y++) {
				for (int x = 0; x < countX; x++) {
					occupied[x][y] = flat[y * countX + x];
				}
			}
		}

		/**
		 * First vacant area of the span, the touched cell first when it fits; the result goes
		 * to outXY.
		 */
		public boolean findCellForSpan(int[] outXY, int spanX, int spanY) {
			if (occupied == null || occupied.length == 0) {
				return false;
			}
			int countX = occupied.length;
			int countY = occupied[0].length;
			if (cellX >= 0 && cellY >= 0 && cellX + spanX <= countX && cellY + spanY <= countY
					&& isVacant(occupied, cellX, cellY, spanX, spanY)) {
				outXY[0] = cellX;
				outXY[1] = cellY;
				return true;
			}
			// The scan runs row by row, the top row first and left to right within each row,
			// unlike the column-first order of findNearestVacantArea.
			for (int y = 0; y + spanY <= countY; y++) {
				for (int x = 0; x + spanX <= countX; x++) {
					if (isVacant(occupied, x, y, spanX, spanY)) {
						outXY[0] = x;
						outXY[1] = y;
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public String toString() {
			return "Cell[view=" + (cell == null ? "null" : cell.getClass()) + ", x=" + cellX
					+ ", y=" + cellY + ", screen=" + screen + "]";
		}
	}
}
