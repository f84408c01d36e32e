/*
 * Registers each place holder with SessionApps, builds its AppIcon view and remembers that view so
 * updateAppsView can flag a finished download. setLauncher must be called before any view is made
 * or clicked, since both use the launcher. A click checks four cases in order: installed app,
 * downloaded APK on disk, download to start, app store.
 */
package com.calvafen.mid.launcher.downloadapps;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.calvafen.launcher.common.download.DownloadInfo;
import com.calvafen.launcher.common.download.DownloadManager;
import com.calvafen.launcher.common.download.DownloadService;
import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.appstore.AppStoreHome;
import com.calvafen.mid.launcher.iphone.icon.AppIcon;
import com.calvafen.mid.launcher.standard.DummyActivity;
import com.dorletec.mid.launcher.R;

import java.io.File;
import java.util.HashMap;

/**
 * Desktop views of download place holders. A tap starts the app once it is installed, offers the
 * downloaded APK for install, or else starts the download (or opens the app store when the
 * entry has nothing to download).
 */
public class ManagerAppsImpl implements IManagerApps, View.OnClickListener {
	private final SessionApps mSessionApps;
	private Launcher mLauncher;
	/**
	 * Maps each place holder to its icon; getAppsView fills it and updateAppsView reads it,
	 * ignoring entries that have no view.
	 */
	private final HashMap<DownLoadAppsInfo, AppIcon> mViews = new HashMap<DownLoadAppsInfo, AppIcon>();

	public ManagerAppsImpl(SessionApps sessionApps) {
		mSessionApps = sessionApps;
	}

	@Override
	public void setLauncher(Launcher launcher) {
		mLauncher = launcher;
	}

	@Override
	public View getAppsView(DownLoadAppsInfo info) {
		// Registers the entry first; SessionApps replaces an entry of the same component.
		mSessionApps.addApps(info);
		View view = mLauncher.getLayoutInflater().inflate(R.layout.application_item, null);
		AppIcon appIcon = (AppIcon) view.findViewById(R.id.app_item_view);
		appIcon.setIcon(info);
		appIcon.setTitle(info.title);
		appIcon.setInfo(info);
		appIcon.setLauncher(mLauncher);
		appIcon.setTopRightIconVisibility(false, AppIcon.TYPE_NEW_APP);
		view.setTag(info);
		view.setOnClickListener(this);
		mViews.put(info, appIcon);
		return view;
	}

	@Override
	public void updateAppsView(DownLoadAppsInfo info) {
		AppIcon appIcon = mViews.get(info);
		if (appIcon != null) {
			// A finished download is marked like a new app until it is installed.
			appIcon.setTopRightIconVisibility(info.state == DownLoadAppsInfo.STATE_DOWNLOADED,
					AppIcon.TYPE_NEW_APP);
		}
	}

	/**
	 * Asks the package manager for the activity; a missing activity throws NameNotFoundException
	 * and counts as not installed, as does a null component.
	 */
	private boolean isInstalled(DownLoadAppsInfo info) {
		if (info.componentName == null) {
			return false;
		}
		try {
			mLauncher.getPackageManager().getActivityInfo(info.componentName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		DownLoadAppsInfo info = (DownLoadAppsInfo) v.getTag();
		if (isInstalled(info)) {
			mLauncher.startActivitySafely(info.intent, info);
		} else if (info.path != null && new File(info.path).exists()) {
			DownloadInfo dInfo = newDownloadInfo(info);
			dInfo.content = info.path;
			Intent intent = new Intent("com.dorletec.mid.launcher.action.INSTALL");
			intent.setClass(mLauncher, DummyActivity.class);
			intent.putExtra("downloadInfo", dInfo);
			intent.putExtra("notiId", 0);
			intent.putExtra("replace", false);
			mLauncher.startActivity(intent);
		} else if (info.downloadUrl != null && info.state != DownLoadAppsInfo.STATE_DOWNLOADING) {
			info.state = DownLoadAppsInfo.STATE_DOWNLOADING;
			DownloadService.startDownload(mLauncher.getApplicationContext(), newDownloadInfo(info));
		} else if (info.downloadUrl == null) {
			Intent intent = new Intent(mLauncher, AppStoreHome.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mLauncher.startActivity(intent);
		}
	}

	/**
	 * String.valueOf gives "null" for a null title, so the download always has a name.
	 */
	private DownloadInfo newDownloadInfo(DownLoadAppsInfo info) {
		DownloadInfo dInfo = new DownloadInfo(String.valueOf(info.title), info.downloadUrl,
				DownloadManager.DOWNLOAD_TYPE_APK);
		dInfo.component = info.componentName;
		return dInfo;
	}
}
