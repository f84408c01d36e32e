/*
 * Row of page dots for the home screen. setItems rebuilds the dots and setCurrent highlights one
 * of them. fullIndicate also shows the row and, with auto hide on, hides it one second after the
 * last call.
 */
package com.calvafen.mid.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorletec.mid.launcher.R;

/**
 * The page dots of the home screen: one dot per screen, the current one highlighted.
 */
public class DesktopIndicator extends LinearLayout {
	/**
	 * Milliseconds before the dots hide after the last fullIndicate.
	 */
	private static final int AUTO_HIDE_DELAY = 1000;

	private int mCurrent;
	private boolean mAutoHide;
	private final Runnable mHide = new Runnable() {
		public void run() {
			setVisibility(INVISIBLE);
		}
	};

	public DesktopIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setAutoHide(boolean autoHide) {
		mAutoHide = autoHide;
	}

	public void setItems(int items) {
		removeAllViews();
		// 8 dp in pixels, with half of that as left and right margin; at density 2 the dots are 16
		// px with 8 px margins.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < items; i++) {
			ImageView dot = new ImageView(getContext());
			LayoutParams lp = new LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			addView(dot, lp);
		}
		// Keeps the remembered page within 0..items-1; with zero items it becomes 0.
		setCurrent(Math.min(mCurrent, Math.max(0, items - 1)));
	}

	public void setCurrent(int current) {
		mCurrent = current;
		// A value outside the dot range leaves every dot in the normal state.
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i == current ? R.drawable.pager_dot_selected
					: R.drawable.pager_dot_normal);
		}
	}

	/** Shows the given screen as current; with auto hide the dots fade out after a moment. */
	public void fullIndicate(int screen) {
		setCurrent(screen);
		if (mAutoHide) {
			setVisibility(VISIBLE);
			// Cancelling the pending hide restarts the delay, so the dots stay visible while pages
			// keep changing.
			removeCallbacks(mHide);
			postDelayed(mHide, AUTO_HIDE_DELAY);
		}
	}
}
