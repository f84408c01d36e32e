/*
 * Runs as a started service that turns intents into messages for the handler of the
 * DownloadManager singleton, and while it lives it listens for network loss and media unmounting.
 * A download request first looks for a finished file on disk: if one exists it starts the install
 * activity with replace set to true, otherwise it queues the info with addDownloadTask. Cancel
 * requests, such as the PendingIntent NotiManager builds from getCancelIntent, reach the handler
 * as CANCEL_DOWNLOAD.
 */
package com.calvafen.launcher.common.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.calvafen.launcher.common.utils.RUtilities;

import java.io.File;

/**
 * Takes download and cancel requests and hands them to the DownloadManager. Downloads are dropped
 * when the network goes away.
 */
public class DownloadService extends Service {
	public static final String ACTION_DOWNLOAD = "com.dorletec.mid.launcher.action.DOWNLOAD";
	public static final String ACTION_CANCEL_DOWNLOAD = "com.dorletec.mid.launcher.action.CANCEL_DOWNLOAD";
	public static final String ACTION_INSTALL = "com.dorletec.mid.launcher.action.INSTALL";

	private DownloadManager mDm;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the loss of the network is forwarded, and a connectivity broadcast that comes
			// while the network is still up is ignored.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				if (!RUtilities.isNetworkAvailable(context))
					mDm.getHandler().sendEmptyMessage(DownloadManager.CONNECTIVITY_CHANGE);
			} else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
				mDm.getHandler().sendEmptyMessage(DownloadManager.MEDIA_UNMOUNTED);
			}
		}
	};

	public static void startDownload(Context context, DownloadInfo info) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(ACTION_DOWNLOAD);
		intent.putExtra("downloadInfo", info);
		context.startService(intent);
	}

	public static Intent getCancelIntent(Context context, DownloadInfo info) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(ACTION_CANCEL_DOWNLOAD);
		intent.putExtra("downloadInfo", info);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// This is set before any request is handled, so getTargetFile has its internal fallback
		// folder ready.
		DownloadInfo.sInternalDir = getFilesDir();
		mDm = DownloadManager.getInstance(getApplicationContext());
		registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		IntentFilter media = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry a file data URI, and a filter without that scheme would not match
		// them.
		media.addDataScheme("file");
		registerReceiver(mReceiver, media);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY means the system does not restart the service with a null intent, but a
		// null intent or one without an info is ignored anyway.
		if (intent == null)
			return START_NOT_STICKY;
		intent.setExtrasClassLoader(DownloadInfo.class.getClassLoader());
		DownloadInfo info = intent.getParcelableExtra("downloadInfo");
		if (info == null)
			return START_NOT_STICKY;
		// Both actions need the info, and any other action falls through to the return.
		if (ACTION_CANCEL_DOWNLOAD.equals(intent.getAction())) {
			mDm.getHandler().obtainMessage(DownloadManager.CANCEL_DOWNLOAD, info).sendToTarget();
		} else if (ACTION_DOWNLOAD.equals(intent.getAction())) {
			// A request without a component gets this service's component.
			if (info.component == null)
				info.component = new ComponentName(this, DownloadService.class);
			// A file finished before is offered for install, or to be downloaded again.
			if (info.content == null && mDm.isTaskExist(info) == null
					&& (info.type == DownloadManager.DOWNLOAD_TYPE_RUI || info.type == DownloadManager.DOWNLOAD_TYPE_APK)) {
				// The finished name has no temp suffix, so a partly written file never matches
				// here.
				File done = info.getTargetFile(false);
				if (done.exists())
					info.content = done.getPath();
			}
			// This is either the content the caller set or the finished file found above; if that
			// file has since been deleted, the download starts again.
			if (info.content != null && new File(info.content).exists()) {
				Intent install = new Intent(ACTION_INSTALL);
				install.setPackage(getPackageName());
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				install.putExtra("downloadInfo", info);
				install.putExtra("notiId", info.id);
				install.putExtra("replace", true);
				startActivity(install);
			} else {
				mDm.addDownloadTask(info);
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
