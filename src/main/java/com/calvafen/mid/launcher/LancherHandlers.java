/*
 * Holds two launcher message handlers that keep only a weak reference to the Launcher, so queued
 * messages do not keep it alive. DownloadHandler reacts to download state messages. FolderHandler
 * applies a folder rename whose target folder comes from the ParameterHandler singleton.
 */
package com.calvafen.mid.launcher;

import android.os.Handler;
import android.os.Message;

import com.calvafen.launcher.common.download.DownloadInfo;
import com.calvafen.launcher.common.download.DownloadManager;
import com.calvafen.mid.launcher.iphone.folder.ParameterHandler;

import java.lang.ref.WeakReference;

public class LancherHandlers {

	public static class DownloadHandler extends Handler {

		WeakReference<Launcher> mActivity;

		public DownloadHandler(Launcher activity) {
			mActivity = new WeakReference<Launcher>(activity);
		}

		@Override
		public void handleMessage(Message m) {

			Launcher launcher = mActivity.get();
			// The launcher may already have been collected; in that case the message is dropped.
			if (launcher == null) {
				return;
			}
			// arg1 carries the download state and obj carries the DownloadInfo.
			int state = m.arg1;
			DownloadInfo dinfo = (DownloadInfo) m.obj;
			switch (state) {
			case DownloadManager.STAT_DOWNLOAD_CANCEL:
			case DownloadManager.STAT_DOWNLOAD_FAIL:
			case DownloadManager.STAT_DOWNLOAD_DONE:
				// Cancel and fail fall through to the same case, but only a finished download
				// updates the session app list. A result of -1 means the component is not in that
				// list.
				if (DownloadManager.STAT_DOWNLOAD_DONE == state) {
					int i = launcher.sessionApps.isDownLoadMyApps(dinfo.component);
					if (i != -1) {
						launcher.sessionApps.updateAppsisDownLoad(i, dinfo.getPath());
					}
				}
				break;
			}
		}
	}

	public static class FolderHandler extends Handler {

		WeakReference<Launcher> mActivity;

		public FolderHandler(Launcher activity) {
			mActivity = new WeakReference<Launcher>(activity);
		}

		@Override
		public void handleMessage(Message m) {

			Launcher launcher = mActivity.get();
			switch (m.what) {
			// what 0 is a rename. The new name comes from the bundle key "name", and the folder
			// comes from the tag stored in ParameterHandler.
			case 0:

				String name = m.getData().getString("name");

				UserFolderInfo info = (UserFolderInfo) ParameterHandler.getInstance().getTag();
				launcher.changeIFolderName(name, info.id);
				break;
			}

		}
	}

}
