package com.calvafen.mid.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Frame over a widget being resized: its edges and its body can be dragged within the bounds.
 * Every change goes through the validate listener (which may snap the rect), is kept within the
 * bounds and then goes to the size listener. A colliding frame is drawn red.
 */
public class ResizeViewHandler extends View {
	public interface OnSizeChangedListener {
		void onTrigger(RectF r);
	}

	private static final int GROW_NONE = 0;
	private static final int GROW_LEFT = 1;
	private static final int GROW_RIGHT = 2;
	private static final int GROW_TOP = 4;
	private static final int GROW_BOTTOM = 8;
	private static final int MOVE = 16;

	private final RectF mRaw = new RectF();
	private final RectF mRect = new RectF();
	private Rect mBounds;
	private int mMinWidth;
	private int mMinHeight;
	private boolean mColliding;
	private int mMode = GROW_NONE;
	private float mLastX;
	private float mLastY;
	private final float mHandleSize;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSizeChangedListener mValidate;
	private OnSizeChangedListener mSizeChanged;

	public ResizeViewHandler(Context context) {
		super(context);
		mHandleSize = 24 * context.getResources().getDisplayMetrics().density;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
	}

	public void setup(Matrix m, Rect bounds, RectF initialRect, boolean maintainAspectRatio,
			boolean circle, int minWidth, int minHeight) {
		mBounds = bounds;
		mRaw.set(initialRect);
		mRect.set(initialRect);
		mMinWidth = minWidth;
		mMinHeight = minHeight;
		invalidate();
	}

	public void setOnValidateSizingRect(OnSizeChangedListener l) {
		mValidate = l;
	}

	public void setOnSizeChangedListener(OnSizeChangedListener l) {
		mSizeChanged = l;
	}

	public void setColliding(boolean colliding) {
		mColliding = colliding;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(mColliding ? Color.RED : Color.GREEN);
		canvas.drawRect(mRect, mPaint);
		float r = mHandleSize / 3;
		canvas.drawCircle(mRect.left, mRect.centerY(), r, mPaint);
		canvas.drawCircle(mRect.right, mRect.centerY(), r, mPaint);
		canvas.drawCircle(mRect.centerX(), mRect.top, r, mPaint);
		canvas.drawCircle(mRect.centerX(), mRect.bottom, r, mPaint);
	}

	private int hit(float x, float y) {
		int mode = GROW_NONE;
		boolean inX = x >= mRaw.left - mHandleSize && x <= mRaw.right + mHandleSize;
		boolean inY = y >= mRaw.top - mHandleSize && y <= mRaw.bottom + mHandleSize;
		if (inY && Math.abs(x - mRaw.left) < mHandleSize) {
			mode |= GROW_LEFT;
		} else if (inY && Math.abs(x - mRaw.right) < mHandleSize) {
			mode |= GROW_RIGHT;
		}
		if (inX && Math.abs(y - mRaw.top) < mHandleSize) {
			mode |= GROW_TOP;
		} else if (inX && Math.abs(y - mRaw.bottom) < mHandleSize) {
			mode |= GROW_BOTTOM;
		}
		if (mode == GROW_NONE && mRaw.contains(x, y)) {
			mode = MOVE;
		}
		return mode;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mMode = hit(x, y);
			mLastX = x;
			mLastY = y;
			return mMode != GROW_NONE;
		case MotionEvent.ACTION_MOVE:
			if (mMode != GROW_NONE) {
				change(x - mLastX, y - mLastY);
				mLastX = x;
				mLastY = y;
			}
			return true;
		default:
			mMode = GROW_NONE;
			return true;
		}
	}

	private void change(float dx, float dy) {
		if (mMode == MOVE) {
			dx = Math.max(mBounds.left - mRaw.left, Math.min(mBounds.right - mRaw.right, dx));
			dy = Math.max(mBounds.top - mRaw.top, Math.min(mBounds.bottom - mRaw.bottom, dy));
			mRaw.offset(dx, dy);
		} else {
			if ((mMode & GROW_LEFT) != 0) {
				mRaw.left = Math.max(mBounds.left, Math.min(mRaw.right - mMinWidth, mRaw.left + dx));
			}
			if ((mMode & GROW_RIGHT) != 0) {
				mRaw.right = Math.min(mBounds.right, Math.max(mRaw.left + mMinWidth, mRaw.right + dx));
			}
			if ((mMode & GROW_TOP) != 0) {
				mRaw.top = Math.max(mBounds.top, Math.min(mRaw.bottom - mMinHeight, mRaw.top + dy));
			}
			if ((mMode & GROW_BOTTOM) != 0) {
				mRaw.bottom = Math.min(mBounds.bottom, Math.max(mRaw.top + mMinHeight, mRaw.bottom + dy));
			}
		}
		RectF r = new RectF(mRaw);
		if (mValidate != null) {
			mValidate.onTrigger(r);
		}
		r.intersect(mBounds.left, mBounds.top, mBounds.right, mBounds.bottom);
		mRect.set(r);
		if (mSizeChanged != null) {
			mSizeChanged.onTrigger(new RectF(mRect));
		}
		invalidate();
	}
}
