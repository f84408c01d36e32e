/*
 * Holds one AppsCellLayout page and an optional prompt text that launches an intent when tapped. A
 * GestureDetector sees every touch that reaches the page, both while intercepting and in its own
 * onTouchEvent, and reports a double tap to the ScrollListener set on the page.
 */
package com.calvafen.mid.launcher.standard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvafen.mid.launcher.iphone.icon.ScrollListener;
import com.dorletec.mid.launcher.R;

/**
 * One page of the all-apps pager: the icon grid plus a prompt shown while the page is empty.
 * The view tag holds the category code of the page in classified mode.
 */
public class RuiScreenLayout extends FrameLayout {
	private AppsCellLayout mCellLayout;
	private TextView mPrompt;
	private ScrollListener mScrollListener;
	private final GestureDetector mDetector;

	public RuiScreenLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mScrollListener != null) {
					mScrollListener.doubleClick();
				}
				return true;
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// setPrompt and hidePromptText depend on the screen_prompt child found here, so they must
		// be called after inflation.
		mCellLayout = (AppsCellLayout) findViewById(R.id.cellLayout);
		mPrompt = (TextView) findViewById(R.id.screen_prompt);
	}

	public AppsCellLayout getAppsCellLayout() {
		return mCellLayout;
	}

	/** Shows text on the page; a tap on it starts target. */
	public void setPrompt(String text, final Intent target) {
		mPrompt.setText(text);
		mPrompt.setVisibility(View.VISIBLE);
		mPrompt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null target the prompt still shows, but taps do nothing.
				if (target == null) {
					return;
				}
				// The intent is copied so that adding the flag leaves the caller's intent
				// unchanged; NEW_TASK lets the start work from a context that is not an activity.
				Intent intent = new Intent(target);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void hidePromptText() {
		mPrompt.setVisibility(View.GONE);
		mPrompt.setOnClickListener(null);
	}

	public void setScrollListener(ScrollListener listener) {
		mScrollListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		mDetector.onTouchEvent(ev);
		// Returning false lets the icons still get their taps while the detector sees each event.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mDetector.onTouchEvent(event);
		// Claiming the event stream keeps the later events of a gesture coming here when no child
		// took the down event.
		return true;
	}
}
