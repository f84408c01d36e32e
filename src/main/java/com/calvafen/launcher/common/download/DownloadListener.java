/*
 * Funnels every ITaskListener callback into stateChange with a single STAT_DOWNLOAD_* value, so
 * all six events take the same path and differ only in arg1.
 */
package com.calvafen.launcher.common.download;

import android.content.Context;
import android.content.Intent;

import com.calvafen.launcher.common.RuiIntent;

/**
 * Turns the events of a DownloadTask into STAT_DOWNLOAD messages for the DownloadManager's
 * handler (notification, task map) and into the state-change broadcast for DownloadReceivers.
 */
public class DownloadListener implements ITaskListener {
	private Context mContext;

	public DownloadListener(Context context) {
		mContext = context;
	}

	private void stateChange(CallableTask<?> task, int state) {
		// The task's tag is taken to be its DownloadInfo, and the cast fails for a task whose
		// getTag returns anything else.
		DownloadInfo info = (DownloadInfo) task.getTag();
		DownloadManager.getInstance(mContext).getHandler()
				.obtainMessage(DownloadManager.STAT_DOWNLOAD, state, 0, info).sendToTarget();
		// The broadcast names no package, and its extras downloadState and downloadInfo are the
		// ones DownloadReceiver reads.
		Intent intent = new Intent(RuiIntent.getAction4DownloadStateChange());
		intent.putExtra("downloadState", state);
		intent.putExtra("downloadInfo", info);
		mContext.sendBroadcast(intent);
	}

	@Override
	public void waiting(CallableTask<?> task) {
		stateChange(task, DownloadManager.STAT_DOWNLOAD_WAITING);
	}

	@Override
	public void started(CallableTask<?> task) {
		stateChange(task, DownloadManager.STAT_DOWNLOAD_START);
	}

	@Override
	public void progress(CallableTask<?> task, int progress) {
		stateChange(task, DownloadManager.STAT_DOWNLOAD_ING);
	}

	@Override
	public void cancel(CallableTask<?> task, Object reason) {
		stateChange(task, DownloadManager.STAT_DOWNLOAD_CANCEL);
	}

	@Override
	public void failed(CallableTask<?> task, Exception e) {
		stateChange(task, DownloadManager.STAT_DOWNLOAD_FAIL);
	}

	@Override
	public void completed(CallableTask<?> task, Object result) {
		stateChange(task, DownloadManager.STAT_DOWNLOAD_DONE);
	}
}
