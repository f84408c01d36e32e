package com.calvafen.mid.launcher.iphone.folder;

/**
 * Passes RuiFolder's animation events to the listener of the folder now shown. A new listener
 * replaces the one before it.
 */
public class RuiFolderAnimationObserver {
	private static RuiFolderAnimationObserver sInstance;
	private FolderAnimationListener mListener;

	public static synchronized RuiFolderAnimationObserver getInstance() {
		if (sInstance == null) {
			sInstance = new RuiFolderAnimationObserver();
		}
		return sInstance;
	}

	public void registerOnRuiFolderAnimationListener(FolderAnimationListener listener) {
		mListener = listener;
	}

	void notifyOpenStart() {
		if (mListener != null) mListener.onOpenStart();
	}

	void notifyOpenEnd() {
		if (mListener != null) mListener.onOpenEnd();
	}

	void notifyCloseStart() {
		if (mListener != null) mListener.onCloseStart();
	}

	void notifyCloseEnd() {
		if (mListener != null) mListener.onCloseEnd();
	}
}
