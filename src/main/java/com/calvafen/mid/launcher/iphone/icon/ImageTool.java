package com.calvafen.mid.launcher.iphone.icon;

import android.graphics.Bitmap;

public class ImageTool {

	/**
	 * Scales src to w x h. Callers recycle src afterwards, so the result is always a new bitmap;
	 * null for a null src.
	 */
	public static Bitmap createBitmapBySize(Bitmap src, int w, int h) {
		if (src == null) {
			return null;
		}
		if (src.getWidth() == w && src.getHeight() == h) {
			return src.copy(src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888, true);
		}
		return Bitmap.createScaledBitmap(src, w, h, true);
	}
}
