/*
 * A drag listener that fades this layout out over 500 ms and sets it GONE when a drag starts, then
 * fades it in and sets it VISIBLE when the drag ends. This is the reverse of RingViewLayout's drag
 * handlers.
 */
package com.calvafen.mid.launcher.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.calvafen.mid.launcher.DragController;
import com.calvafen.mid.launcher.DragSource;

public class NavEditLayout extends RelativeLayout implements DragController.DragListener{

    public NavEditLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDragStart(DragSource source, Object info, int dragAction) {
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(500);
		
		this.startAnimation(animation);
		this.setVisibility(View.GONE);
	}
	
	@Override
	public void onDragEnd() {
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);
		
		this.startAnimation(animation);
		this.setVisibility(View.VISIBLE);
	}
	
}
