package com.calvafen.mid.launcher;

import com.calvafen.mid.launcher.iphone.folder.FolderAnimationListener;

/**
 * Lets the launcher open a folder again once the shown folder has closed.
 */
public class FolderAnimationListenerImpl implements FolderAnimationListener {
	private final Launcher mLauncher;

	public FolderAnimationListenerImpl(Launcher launcher) {
		mLauncher = launcher;
	}

	@Override
	public void onOpenStart() {
	}

	@Override
	public void onOpenEnd() {
	}

	@Override
	public void onCloseStart() {
	}

	@Override
	public void onCloseEnd() {
		mLauncher.isAnimationEnded = true;
	}
}
