/*
 * Runs one drag at a time from the layer's touch stream. onInterceptTouchEvent records the
 * finger's screen position on every event, and startDrag snapshots the dragged view into a
 * DragView added to the scroll view. onTouchEvent then moves that picture, tracks the DropTarget
 * under the finger and posts a delayed page turn near the scroll view's left and right edges. On
 * release, drop asks the target under the finger to take the item and reports the outcome to the
 * DragSource, and endDrag clears the drag state and tells the listeners. setScrollView must be
 * called before any drag can start.
 */
package com.calvafen.mid.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorletec.mid.launcher.R;

import java.util.ArrayList;

/**
 * Runs a drag: floats a DragView over the DragLayer, tells the listeners, picks the drop target
 * under the finger and pages the workspace at the screen edges. Works in screen coordinates.
 */
public class DragController {
	public static final int DRAG_ACTION_MOVE = 0;
	public static final int DRAG_ACTION_COPY = 1;

	/**
	 * Milliseconds the finger must stay in an edge zone before ScrollRunnable pages the workspace.
	 */
	private static final int SCROLL_DELAY = 600;
	private static final int SCROLL_OUTSIDE_ZONE = 0;
	private static final int SCROLL_WAITING_IN_ZONE = 1;
	private static final int SCROLL_LEFT = 0;
	private static final int SCROLL_RIGHT = 1;

	public interface DragListener {
		void onDragStart(DragSource source, Object info, int dragAction);

		void onDragEnd();
	}

	private final Context mContext;
	private final Handler mHandler = new Handler();
	private final int mScrollZone;

	private boolean mDragging;
	private DragSource mDragSource;
	private Object mDragInfo;
	private DragView mDragView;
	private int mTouchOffsetX;
	private int mTouchOffsetY;
	private int mRawX;
	private int mRawY;
	private final int[] mCoordinates = new int[2];

	private ViewGroup mScrollView;
	private View mMoveTarget;
	private DragScroller mDragScroller;
	private int mScrollState = SCROLL_OUTSIDE_ZONE;
	private final ScrollRunnable mScrollRunnable = new ScrollRunnable();
	private RectF mDeleteRegion;
	private IBinder mWindowToken;
	private boolean mCategoryEdit;

	private final ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();
	private final ArrayList<DragListener> mListeners = new ArrayList<DragListener>();
	private DropTarget mLastDropTarget;

	public DragController(Context context) {
		mContext = context;
		mScrollZone = context.getResources().getDimensionPixelSize(R.dimen.scroll_zone);
	}

	public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
		// Refuses a second drag, a drag before setScrollView, and a view with no size, which could
		// not be drawn into a bitmap.
		if (mDragging || mScrollView == null || v.getWidth() <= 0 || v.getHeight() <= 0) {
			return;
		}
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.draw(c);

		v.getLocationOnScreen(mCoordinates);
		// The finger's offset inside the view is kept for the whole drag so the picture does not
		// jump under the finger: a view at screen (100, 200) with the last touch at (130, 215) is
		// held at (30, 15).
		mTouchOffsetX = mRawX - mCoordinates[0];
		mTouchOffsetY = mRawY - mCoordinates[1];
		if (mTouchOffsetX < 0 || mTouchOffsetX > v.getWidth()
				|| mTouchOffsetY < 0 || mTouchOffsetY > v.getHeight()) {
			// no touch seen over the view yet: hold it by its centre
			mTouchOffsetX = v.getWidth() / 2;
			mTouchOffsetY = v.getHeight() / 2;
			// The finger position is moved to the centre as well, so the first placement and
			// target lookup agree with the offset: an 80 by 60 view at (100, 200) gives an offset
			// of (40, 30) and a position of (140, 230).
			mRawX = mCoordinates[0] + mTouchOffsetX;
			mRawY = mCoordinates[1] + mTouchOffsetY;
		}

		mDragging = true;
		mDragSource = source;
		mDragInfo = dragInfo;
		mLastDropTarget = null;
		for (DragListener l : new ArrayList<DragListener>(mListeners)) {
			l.onDragStart(source, dragInfo, dragAction);
		}

		mDragView = new DragView(mContext, b);
		mScrollView.addView(mDragView);
		// Placing the picture and looking up the target right away lets the target under the
		// finger get onDragEnter before the first move.
		moveDragView();
		handleMoveEvent();
	}

	private void moveDragView() {
		mScrollView.getLocationOnScreen(mCoordinates);
		// Converts the screen position to the scroll view's coordinates and subtracts the touch
		// offset: with the scroll view at screen x 0, a finger at 130 and an offset of 30 put the
		// picture's left edge at 100.
		mDragView.setX(mRawX - mCoordinates[0] - mTouchOffsetX);
		mDragView.setY(mRawY - mCoordinates[1] - mTouchOffsetY);
	}

	public void cancelDrag() {
		if (mDragging) {
			if (mLastDropTarget != null) {
				mLastDropTarget.onDragExit(mDragSource, mRawX, mRawY, mTouchOffsetX,
						mTouchOffsetY, mDragView, mDragInfo);
			}
			mDragSource.onDropCompleted(null, false);
		}
		endDrag();
	}

	private void endDrag() {
		mHandler.removeCallbacks(mScrollRunnable);
		mScrollState = SCROLL_OUTSIDE_ZONE;
		if (mDragging) {
			mDragging = false;
			mLastDropTarget = null;
			// Listeners run before the DragView is removed; remove also recycles its bitmap, so
			// nothing may draw the picture after this point.
			for (DragListener l : new ArrayList<DragListener>(mListeners)) {
				l.onDragEnd();
			}
			if (mDragView != null) {
				mDragView.remove();
				mDragView = null;
			}
			mDragSource = null;
			mDragInfo = null;
		}
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		return mDragging;
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Recorded for every event, dragging or not, so that startDrag, called from a long press,
		// knows where the finger is.
		mRawX = (int) ev.getRawX();
		mRawY = (int) ev.getRawY();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastDropTarget = null;
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				drop();
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelDrag();
			break;
		}
		// Once a drag runs this returns true, so the layer takes the rest of the gesture and later
		// events arrive in onTouchEvent.
		return mDragging;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return false;
		}
		mRawX = (int) ev.getRawX();
		mRawY = (int) ev.getRawY();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			moveDragView();
			handleMoveEvent();
			break;
		case MotionEvent.ACTION_UP:
			drop();
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelDrag();
			break;
		}
		return true;
	}

	private void handleMoveEvent() {
		DropTarget target = findDropTarget(mRawX, mRawY);
		if (target != null) {
			// Exit and enter are sent only when the target changes, while onDragOver reaches the
			// current target on every move, including the move that entered it.
			if (mLastDropTarget != target) {
				if (mLastDropTarget != null) {
					mLastDropTarget.onDragExit(mDragSource, mRawX, mRawY, mTouchOffsetX,
							mTouchOffsetY, mDragView, mDragInfo);
				}
				target.onDragEnter(mDragSource, mRawX, mRawY, mTouchOffsetX,
						mTouchOffsetY, mDragView, mDragInfo);
			}
			target.onDragOver(mDragSource, mRawX, mRawY, mTouchOffsetX,
					mTouchOffsetY, mDragView, mDragInfo);
		} else if (mLastDropTarget != null) {
			mLastDropTarget.onDragExit(mDragSource, mRawX, mRawY, mTouchOffsetX,
					mTouchOffsetY, mDragView, mDragInfo);
		}
		mLastDropTarget = target;

		boolean inDeleteRegion = mDeleteRegion != null && mDeleteRegion.contains(mRawX, mRawY);
		mScrollView.getLocationOnScreen(mCoordinates);
		int left = mCoordinates[0];
		int right = left + mScrollView.getWidth();
		// Paging is off without a scroller, during category editing, over the delete region
		// (screen coordinates), and while the move target is hidden.
		boolean canScroll = mDragScroller != null && !mCategoryEdit && !inDeleteRegion
				&& (mMoveTarget == null || mMoveTarget.isShown());
		// With a 20-pixel zone and a scroll view from screen x 0 to 480, a finger left of 20 waits
		// to page left and one right of 460 waits to page right.
		if (canScroll && mRawX < left + mScrollZone) {
			// Only the first move into a zone posts the runnable; later moves while it waits do
			// nothing, so the delay is not restarted.
			if (mScrollState == SCROLL_OUTSIDE_ZONE) {
				mScrollState = SCROLL_WAITING_IN_ZONE;
				mScrollRunnable.setDirection(SCROLL_LEFT);
				mHandler.postDelayed(mScrollRunnable, SCROLL_DELAY);
			}
		} else if (canScroll && mRawX > right - mScrollZone) {
			if (mScrollState == SCROLL_OUTSIDE_ZONE) {
				mScrollState = SCROLL_WAITING_IN_ZONE;
				mScrollRunnable.setDirection(SCROLL_RIGHT);
				mHandler.postDelayed(mScrollRunnable, SCROLL_DELAY);
			}
		} else if (mScrollState == SCROLL_WAITING_IN_ZONE) {
			mScrollState = SCROLL_OUTSIDE_ZONE;
			mHandler.removeCallbacks(mScrollRunnable);
		}
	}

	private void drop() {
		DropTarget target = findDropTarget(mRawX, mRawY);
		if (target != null) {
			// The target gets its exit before acceptDrop, so its hover feedback ends whether or
			// not it takes the item.
			target.onDragExit(mDragSource, mRawX, mRawY, mTouchOffsetX, mTouchOffsetY,
					mDragView, mDragInfo);
			if (target.acceptDrop(mDragSource, mRawX, mRawY, mTouchOffsetX, mTouchOffsetY,
					mDragView, mDragInfo)) {
				target.onDrop(mDragSource, mRawX, mRawY, mTouchOffsetX, mTouchOffsetY,
						mDragView, mDragInfo);
				mDragSource.onDropCompleted((View) target, true);
				return;
			}
			mDragSource.onDropCompleted((View) target, false);
			return;
		}
		mDragSource.onDropCompleted(null, false);
	}

	/** The last registered shown target whose bounds hold the point. */
	DropTarget findDropTarget(int x, int y) {
		// Walking backwards makes a later-registered target win where two overlap; right and
		// bottom edges are excluded, so a point on a shared border belongs to one target.
		for (int i = mDropTargets.size() - 1; i >= 0; i--) {
			DropTarget target = mDropTargets.get(i);
			if (!target.isShown()) {
				continue;
			}
			target.getLocationOnScreen(mCoordinates);
			if (x >= mCoordinates[0] && x < mCoordinates[0] + target.getWidth()
					&& y >= mCoordinates[1] && y < mCoordinates[1] + target.getHeight()) {
				return target;
			}
		}
		return null;
	}

	public boolean dispatchUnhandledMove(View focused, int direction) {
		return mMoveTarget != null && mMoveTarget.dispatchUnhandledMove(focused, direction);
	}

	public void setDragScoller(DragScroller scroller) {
		mDragScroller = scroller;
	}

	public void setScrollView(View v) {
		mScrollView = (ViewGroup) v;
	}

	public void setMoveTarget(View view) {
		mMoveTarget = view;
	}

	public void setWindowToken(IBinder token) {
		mWindowToken = token;
	}

	public void setDeleteRegion(RectF region) {
		mDeleteRegion = region;
	}

	public void setCategoryEdit(boolean edit) {
		mCategoryEdit = edit;
	}

	public void addDragListener(DragListener l) {
		if (!mListeners.contains(l)) {
			mListeners.add(l);
		}
	}

	public void removeDragListener(DragListener l) {
		mListeners.remove(l);
	}

	public void addDropTarget(DropTarget target) {
		// Duplicates are ignored; the order of first registration decides which of two overlapping
		// targets findDropTarget returns.
		if (!mDropTargets.contains(target)) {
			mDropTargets.add(target);
		}
	}

	private class ScrollRunnable implements Runnable {
		private int mDirection;

		void setDirection(int direction) {
			mDirection = direction;
		}

		public void run() {
			if (mDragScroller != null && mDragging) {
				if (mDirection == SCROLL_LEFT) {
					mDragScroller.scrollLeft();
				} else {
					mDragScroller.scrollRight();
				}
				// Resetting the state lets the next move still inside the zone post another turn,
				// so a finger kept moving at the edge pages again after each further SCROLL_DELAY.
				mScrollState = SCROLL_OUTSIDE_ZONE;
			}
		}
	}
}
