/*
 * Makes the host build views that post a long-press check on each touch down and cancel it on up
 * or cancel. When the check fires and a long click is handled, the view takes the next intercepted
 * event away from the widget's own views.
 */
package com.calvafen.mid.launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * The home screen's widget host. Its views notice a long press even when the widget's own
 * views take the touches, so widgets can be dragged like other items.
 */
public class LauncherAppWidgetHost extends AppWidgetHost {
	public LauncherAppWidgetHost(Context context, int hostId) {
		super(context, hostId);
	}

	@Override
	protected AppWidgetHostView onCreateView(Context context, int appWidgetId,
			AppWidgetProviderInfo appWidget) {
		return new LongPressHostView(context);
	}

	static class LongPressHostView extends AppWidgetHostView {
		private boolean mHasPerformedLongPress;
		private final Runnable mCheckLongPress = new Runnable() {
			public void run() {
				// The press counts only while the view is attached, its window has focus and a
				// long-click listener handles it.
				if (getParent() != null && hasWindowFocus() && performLongClick()) {
					mHasPerformedLongPress = true;
				}
			}
		};

		LongPressHostView(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			if (mHasPerformedLongPress) {
				mHasPerformedLongPress = false;
				// Taking this event keeps the widget's own views from acting on the rest of the
				// pressed gesture.
				return true;
			}
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				postDelayed(mCheckLongPress, ViewConfiguration.getLongPressTimeout());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				removeCallbacks(mCheckLongPress);
				break;
			}
			return false;
		}

		@Override
		public void cancelLongPress() {
			super.cancelLongPress();
			// Removes the pending check too, so a cancelled press cannot fire a long click later.
			removeCallbacks(mCheckLongPress);
		}
	}
}
