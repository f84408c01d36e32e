package com.calvafen.mid.launcher.iphone.icon;

/**
 * Gestures reported by a RuiScrollLayout and its pages.
 */
public interface ScrollListener {
	void scrollToScreen(int screen);

	void scrollToTop();

	void scrollToButtom();

	void scrollToMiddle();

	void doubleClick();
}
