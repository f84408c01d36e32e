package com.calvafen.mid.launcher.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A built-in widget drawn as an icon above its text: a tap goes to onClick, and a long press
 * goes to the widget cell, which the workspace drags. The recent apps, recent tasks and task
 * cleaner widgets are ones.
 */
public abstract class WidgetShortcut extends TextView implements View.OnClickListener {

	public WidgetShortcut(Context context, AttributeSet attrs, int iconRes) {
		super(context, attrs);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setIconResouce(iconRes);
		setOnClickListener(this);
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				View parent = (View) getParent();
				return parent != null && parent.performLongClick();
			}
		});
	}

	/** A null drawable keeps the icon shown. */
	public void setDrawable(Drawable drawable) {
		if (drawable != null) {
			setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		}
	}

	public void setIconResouce(int resId) {
		setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
	}
}
