package com.calvafen.mid.launcher.iphone.folder;

/**
 * Told by RuiFolder when its open and close animations start and end.
 */
public interface FolderAnimationListener {
	void onOpenStart();

	void onOpenEnd();

	void onCloseStart();

	void onCloseEnd();
}
