package com.calvafen.mid.launcher.downloadapps;

import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;

/**
 * The download place holders known in this session and their download state.
 */
public class SessionApps {
	/** The theme entry and the helper entry; neither can be uninstalled from the desktop. */
	public static final ComponentName RUITHEME = new ComponentName("com.dorletec.mid.launcher",
			"com.calvafen.mid.launcher.theme.RuiThemeChooseActivity");
	public static final ComponentName HELPERFOR91 = new ComponentName("com.calvafen.helper",
			"com.calvafen.helper.MainActivity");

	private static SessionApps sInstance;
	private final ArrayList<DownLoadAppsInfo> mApps = new ArrayList<DownLoadAppsInfo>();
	private IManagerApps mManager;

	private SessionApps() {
	}

	public static synchronized SessionApps getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SessionApps();
		}
		return sInstance;
	}

	public void setIManager(IManagerApps manager) {
		mManager = manager;
	}

	/** Registers info; an entry of the same component is replaced. */
	public synchronized void addApps(DownLoadAppsInfo info) {
		int i = isDownLoadMyApps(info.componentName);
		if (i == -1) {
			mApps.add(info);
		} else {
			mApps.set(i, info);
		}
	}

	public synchronized DownLoadAppsInfo getApps(int index) {
		return mApps.get(index);
	}

	public synchronized int size() {
		return mApps.size();
	}

	/** Index of the place holder for component, or -1. */
	public synchronized int isDownLoadMyApps(ComponentName component) {
		if (component == null) {
			return -1;
		}
		for (int i = 0; i < mApps.size(); i++) {
			if (component.equals(mApps.get(i).componentName)) {
				return i;
			}
		}
		return -1;
	}

	/** The download of entry index finished into path. */
	public void updateAppsisDownLoad(int index, String path) {
		DownLoadAppsInfo info;
		synchronized (this) {
			info = mApps.get(index);
			info.path = path;
			info.state = DownLoadAppsInfo.STATE_DOWNLOADED;
		}
		if (mManager != null) {
			mManager.updateAppsView(info);
		}
	}
}
