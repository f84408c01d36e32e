/*
 * Shows one drop item for the last user category, centred in a square of side layoutWidth. A
 * circle is painted behind the item while a drag hovers over it. The item reports enter and exit
 * through CircleHandler, which sets currentIndex and redraws. initChildView adds the item and
 * registers it with mDragController.
 */
package com.calvafen.mid.launcher.indicator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvafen.mid.launcher.AllAppCategoryManager;
import com.dorletec.mid.launcher.R;

public class CircleViewLayout extends RingViewLayout {

	private int childWidthAndHeight = 0;
	
	public CircleViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The child's side is 35% of layoutWidth, so a layoutWidth of 400 gives 140.
		childWidthAndHeight = (int) (layoutWidth * 0.35);
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		childWidthAndHeight = (int) (layoutWidth * 0.35);
	}
	
	@SuppressLint("DrawAllocation") @Override
    protected void onDraw(Canvas canvas) {
    	Paint paint = new Paint();
    	paint.setAntiAlias(true);
    	// A currentIndex of -1 means nothing is hovered, so the circle is drawn transparent.
    	if(currentIndex != -1) {
    		paint.setColor(SELECTE_COLOR);
    	} else {
    		paint.setColor(Color.TRANSPARENT);
    	}
    	int cx = layoutWidth/2;
    	int cy = layoutWidth/2;
    	// For a layoutWidth of 400, the circle is centred at 200,200 with radius 100.
    	int radius = layoutWidth/4;
    	canvas.drawCircle(cx, cy, radius, paint);
    }
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The child comes with initChildView, on entering category edit; a drag started before
		// that shows this layout still empty.
		View child = getChildAt(0);
		if (child == null) {
			return;
		}
		// With layoutWidth 400 and side 140, the child spans 130 to 270 on both axes.
		int startLeft = (layoutWidth - childWidthAndHeight)/2;
		int startTop = (layoutWidth - childWidthAndHeight)/2;
		int endLeft = (layoutWidth + childWidthAndHeight)/2;
		int endTop = (layoutWidth + childWidthAndHeight)/2;
		child.layout(startLeft, startTop, endLeft, endTop);
	}
	
	@Override
    public void initChildView() {
		if(getChildCount() != 0) {
			removeAllViews();
		}
		// These params ask for a sixth of the width, but onLayout here places the child by
		// childWidthAndHeight.
		int itemWidth = getWidth()/6;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The last index of ALL_USER_TITLE is also used on ALL_USER_CATEGORYS, so that array must
		// be at least as long.
		int index = AllAppCategoryManager.ALL_USER_TITLE.length - 1;
		CircleItemView circleViewItem = (CircleItemView) inflater.inflate(R.layout.circle_item_layout,
				null).findViewById(R.id.circle_item);
		circleViewItem.setTitle(AllAppCategoryManager.ALL_USER_TITLE[index]);
		circleViewItem.setCategory(AllAppCategoryManager.ALL_USER_CATEGORYS[index]);
		circleViewItem.setImageResId(R.drawable.cate_circle_other);
		circleViewItem.setHandler(CircleHandler);
		circleViewItem.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemWidth));
		addView(circleViewItem);
		mDragController.addDropTarget(circleViewItem);
    	invalidate();
    }
	
	/**
	 * Runs on the main looper, so drag callbacks update currentIndex and redraw on the UI thread.
	 * A what of 0 clears the highlight.
	 */
	private Handler CircleHandler = new Handler(Looper.getMainLooper()) {
		@SuppressLint("HandlerLeak") @Override
		public void handleMessage(Message msg) {
			int category = msg.what;
			if(category != 0) {
				currentIndex = AllAppCategoryManager.getDisplayIndex(category);
			} else {
				currentIndex = -1;
			}
			invalidate();
		}
	};
}
