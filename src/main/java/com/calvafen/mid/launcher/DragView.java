package com.calvafen.mid.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import com.dorletec.mid.launcher.R;

/**
 * The picture of the dragged item that follows the finger inside the DragLayer.
 */
public class DragView extends View {
	private final Bitmap mBitmap;
	private Paint mPaint;
	private final float mZoomOut;

	public DragView(Context context, Bitmap bitmap) {
		super(context);
		mBitmap = bitmap;
		float size = context.getResources().getDimension(R.dimen.app_icon_dragview_zoomout_size);
		mZoomOut = bitmap.getWidth() > 0 ? Math.min(1.0f, size / bitmap.getWidth()) : 1.0f;
		setLayoutParams(new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, mPaint);
	}

	public void setPaint(Paint paint) {
		mPaint = paint;
		invalidate();
	}

	/**
	 * false shrinks the picture (over a target that takes it), true brings it back.
	 */
	public void tweenStart(boolean reverse) {
		float scale = reverse ? 1.0f : mZoomOut;
		animate().scaleX(scale).scaleY(scale).setDuration(110).start();
	}

	/** Centres the picture on the given point of the parent. */
	void move(int x, int y) {
		setX(x - mBitmap.getWidth() / 2);
		setY(y - mBitmap.getHeight() / 2);
	}

	void remove() {
		if (getParent() != null) {
			((android.view.ViewGroup) getParent()).removeView(this);
		}
		mBitmap.recycle();
	}
}
