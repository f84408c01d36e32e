/*
 * Paged all-apps container built on RuiScrollLayout, whose children must be RuiScreenLayout pages,
 * each holding an AppsCellLayout grid. Every addView overload rejects other child types. Scrolling
 * updates the HomeIndicator, so setIndicators must come before any scroll. setDragController must
 * come before the view is attached, because onAttachedToWindow hands it the window token. Keyboard
 * focus stays within the current page and its neighbour in the direction of travel, and the whole
 * view hides itself for the length of a drag.
 */
package com.calvafen.mid.launcher.standard;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.calvafen.mid.launcher.DragController;
import com.calvafen.mid.launcher.DragScroller;
import com.calvafen.mid.launcher.DragSource;
import com.calvafen.mid.launcher.indicator.HomeIndicator;
import com.calvafen.mid.launcher.iphone.icon.RuiScrollLayout;

import java.util.ArrayList;

public class AppsWorkspace extends RuiScrollLayout implements DragScroller,
		DragController.DragListener {
	private static final String TAG = "Launcher.Workspace";
	private View.OnLongClickListener mLongClickListener;
	private HomeIndicator mHomeIndicator;
	private DragController mDragController;

	public AppsWorkspace(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AppsWorkspace(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHapticFeedbackEnabled(false);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		// Throws NullPointerException if setIndicators has not yet supplied an indicator.
		mHomeIndicator.indicate(mCurrentScreen);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (!(child instanceof RuiScreenLayout)) {
			throw new IllegalArgumentException(
					"A Workspace can only have RuiScreenLayout children.");
		}
		super.addView(child, index, params);
	}

	@Override
	public void addView(View child) {
		if (!(child instanceof RuiScreenLayout)) {
			throw new IllegalArgumentException(
					"A Workspace can only have RuiScreenLayout children.");
		}
		if (child instanceof RuiScreenLayout) {
			RuiScreenLayout ll = (RuiScreenLayout) child;
			// Only this overload hooks up the page's scroll listener; pages added through the
			// other overloads don't get it.
			ll.setScrollListener(scrollListener);
		}
		super.addView(child);
	}

	@Override
	public void addView(View child, int index) {
		if (!(child instanceof RuiScreenLayout)) {
			throw new IllegalArgumentException(
					"A Workspace can only have RuiScreenLayout children.");
		}
		super.addView(child, index);
	}

	@Override
	public void addView(View child, int width, int height) {
		if (!(child instanceof RuiScreenLayout)) {
			throw new IllegalArgumentException(
					"A Workspace can only have RuiScreenLayout children.");
		}
		super.addView(child, width, height);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		if (!(child instanceof RuiScreenLayout)) {
			throw new IllegalArgumentException(
					"A Workspace can only have RuiScreenLayout children.");
		}
		super.addView(child, params);
	}

	/**
	 * Places child at cell (x, y) with a 1x1 span on page screen. An existing LayoutParams is
	 * reused and must be AppsCellLayout.LayoutParams, or the cast fails. An out-of-range screen
	 * only logs, and the child is dropped.
	 */
	void addInScreen(View child, int screen, int x, int y, boolean insert) {
		if (screen >= 0 && screen < getChildCount()) {
			RuiScreenLayout cellLayout = (RuiScreenLayout) getChildAt(screen);
			AppsCellLayout group = cellLayout.getAppsCellLayout();
			AppsCellLayout.LayoutParams lp = (AppsCellLayout.LayoutParams) child
					.getLayoutParams();
			if (lp == null) {
				lp = new AppsCellLayout.LayoutParams(x, y, 1, 1);
			} else {
				lp.cellX = x;
				lp.cellY = y;
				lp.cellHSpan = 1;
				lp.cellVSpan = 1;
			}
			// With insert, index 0 puts the child first in child order; otherwise -1 appends it.
			group.addView(child, insert ? 0 : -1, lp);
			child.setHapticFeedbackEnabled(false);
			// Uses the listener most recently given to setOnLongClickListener, which is null if
			// none was set yet.
			child.setOnLongClickListener(mLongClickListener);
		} else {
			Log.e(TAG, "The screen must be >= 0 and < " + getChildCount()
					+ " (was " + screen + "); skipping child");
		}
	}

	void setDragController(DragController dragger) {
		mDragController = dragger;
	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener l) {
		// The listener is kept for later addInScreen calls and also pushed to every page present
		// now.
		mLongClickListener = l;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).setOnLongClickListener(l);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		computeScroll();
		// mDragController must already be set, or this throws NullPointerException.
		mDragController.setWindowToken(getWindowToken());
	}

	@Override
	public boolean requestChildRectangleOnScreen(View child, Rect rectangle,
			boolean immediate) {
		final int screen = indexOfChild(child);
		// Reports the request as handled while another page shows or a scroll is still running. It
		// snaps to the child's page only when all apps are visible; for example, a child on page 2
		// while page 0 is current snaps to 2.
		if (screen != mCurrentScreen || !mScroller.isFinished()) {
			if (mLauncher.isAllAppsVisible()) {
				snapToScreen(screen);
			}
			return true;
		}
		return false;
	}

	@Override
	protected boolean onRequestFocusInDescendants(int direction,
			Rect previouslyFocusedRect) {
		if (mLauncher.isAllAppsVisible()) {
			// Reset an out-of-range screen index
			if (mCurrentScreen > getChildCount() - 1 || mCurrentScreen < 0) {
				mCurrentScreen = 0;
			}
			// Only the current page is asked to take focus, and the method returns false in every
			// case.
			View v = getChildAt(mCurrentScreen);
			if (v != null) {
				v.requestFocus(direction, previouslyFocusedRect);
			}
		}
		return false;
	}

	@Override
	public boolean dispatchUnhandledMove(View focused, int direction) {
		// A left or right move past a page edge snaps to the neighbouring page when one exists. At
		// the first or last page, the parent handles the move.
		if (direction == View.FOCUS_LEFT) {
			if (getCurrentScreen() > 0) {
				snapToScreen(getCurrentScreen() - 1);
				return true;
			}
		} else if (direction == View.FOCUS_RIGHT) {
			if (getCurrentScreen() < (getChildCount() - 1)) {
				snapToScreen(getCurrentScreen() + 1);
				return true;
			}
		}
		return super.dispatchUnhandledMove(focused, direction);
	}

	@Override
	public void addFocusables(ArrayList<View> views, int direction,
			int focusableMode) {
		// Offers the current page's focusables, plus the previous page's for FOCUS_LEFT or the
		// next page's for FOCUS_RIGHT, so focus crosses one page at most.
		if (getChildAt(mCurrentScreen) != null) {
			getChildAt(mCurrentScreen).addFocusables(views, direction);
		}
		if (direction == View.FOCUS_LEFT) {
			if (mCurrentScreen > 0 && getChildAt(mCurrentScreen - 1) != null) {
				getChildAt(mCurrentScreen - 1).addFocusables(views, direction);
			}
		} else if (direction == View.FOCUS_RIGHT) {
			if (mCurrentScreen < getChildCount() - 1
					&& getChildAt(mCurrentScreen + 1) != null) {
				getChildAt(mCurrentScreen + 1).addFocusables(views, direction);
			}
		}
	}

	@Override
	public void focusableViewAvailable(View focused) {
		View current = getChildAt(mCurrentScreen);
		View v = focused;
		// Walks up from focused and forwards the notice only if it lies inside the current page.
		// The walk stops silently at this view or at a non-View parent.
		while (true) {
			if (v == current) {
				super.focusableViewAvailable(focused);
				return;
			}
			if (v == this)
				return;
			ViewParent parent = v.getParent();
			if (parent instanceof View) {
				v = (View) v.getParent();
			} else {
				return;
			}
		}
	}

	/**
	 * Left empty, so edge drags never turn pages here.
	 */
	@Override
	public void scrollLeft() {
	}

	@Override
	public void scrollRight() {
	}

	public void setIndicators(HomeIndicator indicator) {
		mHomeIndicator = indicator;
	}

	@Override
	public void onDragStart(DragSource source, Object info, int dragAction) {
		// The workspace stays hidden from drag start until onDragEnd makes it visible again.
		setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDragEnd() {
		setVisibility(View.VISIBLE);
	}

}
