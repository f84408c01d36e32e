/*
 * Shows one folder's content view as a child of this overlay and scales it open or shut
 * vertically. The content goes below its anchor icon when it fits and above it otherwise.
 * openFolder first closes any open folder at once, then adds the new content. closeFolder animates
 * the content and removes it later, while closeFolderCurrent removes it with no animation. mOpen
 * and mContent are the state these methods share, and opens and closes report their start and end
 * to RuiFolderAnimationObserver.
 */
package com.calvafen.mid.launcher.iphone.folder;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

/**
 * The overlay an open folder is shown in. The content opens from its anchor icon, below it when
 * there is room and above it otherwise; a tap outside the content closes it.
 */
public class RuiFolder extends FrameLayout {
	private static final int DURATION = 250;
	private View mBackView;
	private View mContent;
	private int mOpenMode;
	private boolean mOpen = false;
	/**
	 * Fraction of the content's height that the scale pivots about: 0 grows down from the anchor's
	 * bottom, and 1 grows up toward the anchor's top.
	 */
	private float mPivotY;

	public RuiFolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.GONE);
	}

	public void setOpenMode(int mode) {
		mOpenMode = mode;
	}

	public void setBackView(View backView) {
		mBackView = backView;
	}

	public boolean isFolderOpen() {
		return mOpen;
	}

	public void openFolder(View anchor, View content, int contentHeight) {
		if (mOpen) {
			closeFolderCurrent();
		}
		// addView throws if the view still has a parent, so the content is detached from any
		// earlier parent first.
		if (content.getParent() instanceof android.view.ViewGroup) {
			((android.view.ViewGroup) content.getParent()).removeView(content);
		}
		int[] self = new int[2];
		int[] pos = new int[2];
		getLocationInWindow(self);
		anchor.getLocationInWindow(pos);
		// Falls back to the root view's height when no back view is set or it has not been laid
		// out yet.
		int height = mBackView != null && mBackView.getHeight() > 0 ? mBackView.getHeight() : getRootView().getHeight();
		int anchorTop = pos[1] - self[1];
		int anchorBottom = anchorTop + anchor.getHeight();
		int top;
		// Example: height 800, anchor from 500 to 600, content 300. Since 600 + 300 exceeds 800,
		// top is 200 and the content opens upward.
		if (anchorBottom + contentHeight <= height) {
			top = anchorBottom;
			mPivotY = 0f;
		} else {
			top = Math.max(0, anchorTop - contentHeight);
			mPivotY = 1f;
		}
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, contentHeight);
		lp.topMargin = top;
		mContent = content;
		addView(content, lp);
		mOpen = true;
		setVisibility(View.VISIBLE);
		bringToFront();
		RuiFolderAnimationObserver.getInstance().notifyOpenStart();
		content.startAnimation(scaleY(0f, 1f, new Runnable() {
			public void run() {
				RuiFolderAnimationObserver.getInstance().notifyOpenEnd();
			}
		}));
	}

	/** Closes with the animation. */
	public void closeFolder() {
		if (!mOpen || mContent == null) {
			return;
		}
		final View content = mContent;
		RuiFolderAnimationObserver.getInstance().notifyCloseStart();
		content.startAnimation(scaleY(1f, 0f, new Runnable() {
			public void run() {
				if (mContent == content) {
					// Removal runs in a later main-thread turn, not inside the animation callback.
					// Both checks skip it if an open or an instant close has replaced mContent in
					// the meantime.
					post(new Runnable() {
						public void run() {
							if (mContent == content) {
								finishClose();
							}
						}
					});
				}
			}
		}));
	}

	/** The content's vertical scale from fromY to toY about mPivotY; onEnd runs when it ends. */
	private Animation scaleY(float fromY, float toY, final Runnable onEnd) {
		Animation anim = new ScaleAnimation(1f, 1f, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, mPivotY);
		anim.setDuration(DURATION);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				onEnd.run();
			}
		});
		return anim;
	}

	/** Closes at once, without the animation. */
	public void closeFolderCurrent() {
		if (!mOpen) {
			return;
		}
		RuiFolderAnimationObserver.getInstance().notifyCloseStart();
		if (mContent != null) {
			mContent.clearAnimation();
		}
		finishClose();
	}

	private void finishClose() {
		removeAllViews();
		mContent = null;
		mOpen = false;
		setVisibility(View.GONE);
		RuiFolderAnimationObserver.getInstance().notifyCloseEnd();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mOpen) {
			return false;
		}
		// Touches are consumed while the folder is open, and only an up outside the content's
		// rectangle, in this view's coordinates, starts closing.
		if (event.getAction() == MotionEvent.ACTION_UP && mContent != null) {
			Rect r = new Rect();
			mContent.getHitRect(r);
			if (!r.contains((int) event.getX(), (int) event.getY())) {
				closeFolder();
			}
		}
		return true;
	}
}
