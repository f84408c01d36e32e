/*
 * Scales a bitmap to w by h through ImageTool.createBitmapBySize.
 */
package com.calvafen.mid.launcher.iphone.icon;

import android.graphics.Bitmap;

public class IconView {

	public static Bitmap zoomBitmap(Bitmap src, int w, int h) {
		return ImageTool.createBitmapBySize(src, w, h);
	}
}
