package com.calvafen.mid.launcher.bitmapmanager;

import android.graphics.Bitmap;

/**
 * Receives a bitmap loaded by BitmapCache, on the main thread.
 */
public interface BitmapCallback {
	void callBack(String key, Bitmap bitmap);
}
