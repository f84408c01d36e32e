/*
 * Wraps a bitmap as a Drawable that is stretched into whatever bounds it is given, with bitmap
 * filtering on; alpha and colour filter changes go to its one Paint.
 */
package com.calvafen.mid.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap at the bounds given, with no density scaling; its intrinsic size is the bitmap's.
 */
public class FastBitmapDrawable extends Drawable {
	private Bitmap mBitmap;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public FastBitmapDrawable(Bitmap b) {
		mBitmap = b;
	}

	@Override
	public void draw(Canvas canvas) {
		// Nothing is drawn once the bitmap is null or recycled, so a recycled icon is skipped
		// rather than drawn.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			canvas.drawBitmap(mBitmap, null, getBounds(), mPaint);
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getIntrinsicWidth() {
		// With no bitmap the drawable reports an intrinsic size of zero.
		return mBitmap == null ? 0 : mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap == null ? 0 : mBitmap.getHeight();
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}
}
