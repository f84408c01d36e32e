package com.calvafen.mid.launcher.downloadapps;

import android.view.View;

import com.calvafen.mid.launcher.Launcher;

/**
 * Makes and runs the desktop views of download place holders.
 */
public interface IManagerApps {
	void setLauncher(Launcher launcher);

	View getAppsView(DownLoadAppsInfo info);

	/** Called when the download state of info changed. */
	void updateAppsView(DownLoadAppsInfo info);
}
