/*
 * Unpacks the state-change broadcast sent by DownloadListener and forwards it as a handler message
 * whose what is always 0.
 */
package com.calvafen.launcher.common.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.calvafen.launcher.common.RuiIntent;

/**
 * Hands each download state change to a handler: arg1 = the state (DownloadManager.STAT_DOWNLOAD_*),
 * obj = the DownloadInfo.
 */
public class DownloadReceiver extends BroadcastReceiver {
	private Handler mHandler;

	public DownloadReceiver(Handler handler) {
		mHandler = handler;
	}

	public IntentFilter getFilter() {
		return new IntentFilter(RuiIntent.getAction4DownloadStateChange());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Without the app's class loader, the DownloadInfo in the extras could not be unparcelled.
		intent.setExtrasClassLoader(DownloadInfo.class.getClassLoader());
		// A broadcast without a state extra arrives here as -1.
		int state = intent.getIntExtra("downloadState", -1);
		DownloadInfo info = intent.getParcelableExtra("downloadInfo");
		mHandler.obtainMessage(0, state, 0, info).sendToTarget();
	}
}
