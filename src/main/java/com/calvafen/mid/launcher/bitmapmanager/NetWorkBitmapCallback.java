package com.calvafen.mid.launcher.bitmapmanager;

/**
 * A bitmap callback for network loads, told when a load gives up.
 */
public interface NetWorkBitmapCallback extends BitmapCallback {
	void loadError(String key, String url, Exception error);
}
