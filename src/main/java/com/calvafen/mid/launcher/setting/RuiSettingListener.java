/*
 * Connects the lock preferences to the workspace and the dock bar. startListener reads the three
 * stored locks and applies them, then registers with SettingManager so later checkbox toggles
 * reach both views. The screen lock drives both the workspace screen lock and the dock lock.
 */
package com.calvafen.mid.launcher.setting;

import android.content.Context;

import com.calvafen.mid.launcher.DockBar;
import com.calvafen.mid.launcher.Workspace;

public class RuiSettingListener implements SettingManager.SettingListener {
	
	private Workspace mWorkspace;
	private DockBar mDockBar;
	
	private boolean screenLock;
	private boolean screenMoveLock;
	private boolean wallpaperLock;
	
	public RuiSettingListener(Workspace workspace, DockBar dockBar) {
		this.mWorkspace = workspace;
		this.mDockBar = dockBar;
	}
	
	public void startListener(Context context) {
		this.screenLock = SettingManager.isScreenLock(context);
		this.screenMoveLock = SettingManager.isScreenMoveLock(context);
		this.wallpaperLock = SettingManager.isWallpaperLock(context);
		mWorkspace.setScreenLock(screenLock);
		mWorkspace.setScreenMoveLock(screenMoveLock);
		mWorkspace.setWallpaperLock(wallpaperLock);
		mDockBar.setDockLock(screenLock);
		// Registered last, after the initial values are applied; this replaces any listener
		// SettingManager held before.
		SettingManager.setOnSettingChangedListener(this);
	}

	@Override
	public void onScreenLockChanged(boolean screenLock) {
		this.screenLock = screenLock;
		mDockBar.setDockLock(screenLock);
		mWorkspace.setScreenLock(screenLock);
	}

	@Override
	public void onScreenMoveLockChanged(boolean screenMoveLock) {
		this.screenMoveLock = screenMoveLock;
		mWorkspace.setScreenMoveLock(screenMoveLock);
	}

	@Override
	public void onWallpaperLockChanged(boolean wallpaperLockChanged) {
		this.wallpaperLock = wallpaperLockChanged;
		mWorkspace.setWallpaperLock(wallpaperLockChanged);
	}

}
