package com.calvafen.mid.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Listens, while the home screen lives, for a changed desktop or drawer grid
 * (DesktopChangeActivity) and rebuilds the home screen with the new grid.
 */
public class DesktopChangeTool {
	public static final String ACTION_DESKTOP_CHANGE = "com.dorletec.mid.launcher.action.DESKTOP_LAYOUT_CHANGE";

	private final Launcher mLauncher;
	private boolean mRegistered = false;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_DESKTOP_CHANGE.equals(intent.getAction())) {
				UtiliesDimension.getInstance(mLauncher, true);
				mLauncher.recreate();
			}
		}
	};

	public DesktopChangeTool(Launcher launcher) {
		mLauncher = launcher;
	}

	public void registerReceiver() {
		if (!mRegistered) {
			mLauncher.registerReceiver(mReceiver, new IntentFilter(ACTION_DESKTOP_CHANGE));
			mRegistered = true;
		}
	}

	public void unRegisterReceiver() {
		if (mRegistered) {
			mLauncher.unregisterReceiver(mReceiver);
			mRegistered = false;
		}
	}
}
