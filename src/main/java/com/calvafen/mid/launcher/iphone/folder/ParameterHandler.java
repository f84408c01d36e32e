package com.calvafen.mid.launcher.iphone.folder;

/**
 * Holds the folder info of the folder now shown.
 */
public class ParameterHandler {
	private static ParameterHandler sInstance;
	private Object mTag;

	public static synchronized ParameterHandler getInstance() {
		if (sInstance == null) {
			sInstance = new ParameterHandler();
		}
		return sInstance;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public Object getTag() {
		return mTag;
	}
}
