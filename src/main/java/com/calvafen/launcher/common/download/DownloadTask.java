/*
 * Performs one HTTP download on a pool thread. run calls call, and call calls get. get streams the
 * body into the info's file for RUI and APK types, or into a string for type 0. Progress is
 * reported once per percent to the info, the listener and DownLoadObserverable. Any exception ends
 * in a cancel report or a failure report, and a failure also deletes the partial file.
 */
package com.calvafen.launcher.common.download;

import com.calvafen.launcher.common.utils.FileUtil;
import com.calvafen.launcher.common.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends CallableTask<DownloadInfo> {
	static final boolean DEBUG = true;
	static final String TAG = DownloadTask.class.getSimpleName();

	private static final int SOCKET_TIMEOUT = 60 * 1000; // socket超时 60秒
	private static final int CONNECT_TIMEOUT = 30 * 1000; // 连接超时 30秒

	private DownloadInfo mDInfo = null;

	public DownloadTask(DownloadInfo info, ITaskListener listener) {
		// Priority and id come from the info. The id is what DownloadThreadPool.getTask matches
		// against.
		super(info.priority, listener);
		mDInfo = info;
		id = info.id;
	}
	/**
	 * Set in get; true when the target file is not internal storage.
	 */
	boolean accessExt = false;

	@Override
	protected DownloadInfo getTag() {
		return mDInfo;
	}

	@Override
	protected void onPreFailed() {
		Object obj = mDInfo.getContent();
		if (obj instanceof java.io.File)
			FileUtil.deleteFile((File) obj);
	}

	@Override
	protected void onPreDone() {
		Object obj = mDInfo.getContent();
		if (obj instanceof java.io.File)
			mDInfo.content = FileUtil.reNameExternalApk((File) obj).getPath();
	}

	@Override
	protected void onPreStart() {
		if (listener != null)
			listener.waiting(this);
	}

	@Override
	public void run() {
		// An exception is reported as a cancel if the task was canceled, otherwise as a failure.
		progress = 0;
		try {
			call();
		} catch (Exception e) {
			if (isCanceled()) {
				if (listener != null)
					listener.cancel(DownloadTask.this, null);
				DownLoadObserverable.getInstance().notifyDownLoadCancel(
						this.mDInfo.downloadUrl);
			} else {
				LogUtil.print(LogUtil.LOG_LEVEL.debug, TAG,
						e.getLocalizedMessage(), e);
				onPreFailed();
				DownLoadObserverable.getInstance().notifyDownLoadError(
						this.mDInfo.downloadUrl);
				if (listener != null) {
					listener.failed(DownloadTask.this, e);
				}
			}
		}
	}

	@Override
	public DownloadInfo call() throws Exception {
		if (listener != null)
			listener.started(DownloadTask.this);
		// get returns normally even when canceled, so the cancel check has to happen here.
		DownloadInfo result = get();
		if (isCanceled()) {
			if (listener != null)
				listener.cancel(DownloadTask.this, null);
			DownLoadObserverable.getInstance().notifyDownLoadCancel(
					this.mDInfo.downloadUrl);
		} else {
			onPreDone();
			DownLoadObserverable.getInstance().notifyDownLoadEnd(
					this.mDInfo.downloadUrl);
			if (listener != null) {
				listener.completed(DownloadTask.this, result);
			}
		}
		return result;
	}

	@Override
	protected DownloadInfo get() throws Exception {
		mDInfo.initContent();
		accessExt = !FileUtil.isInternalFile((File) mDInfo.getContent());
		URL url = new URL(this.mDInfo.downloadUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(SOCKET_TIMEOUT);
		conn.setDoInput(true);
		try {
			// Any error here, including the non-200 IOException, is rethrown as "server fail".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(" server response error");
			}
		} catch (Exception e) {
			throw new IOException("server fail");
		}
		conn.connect();
		if (isCanceled()) {
			conn.disconnect();
			return mDInfo;
		}

		// 获得文件大小
		float size = conn.getContentLength();

		InputStream in = conn.getInputStream();

		if (null == in || size <= 0.0f)
			throw new IOException("stream is null");
		DownLoadObserverable.getInstance().notifyDownLoadStart(
				this.mDInfo.downloadUrl);
		mDInfo.totalSize = size;
		// Only RUI, APK and type 0 read the body; other types return with nothing read.
		switch (this.mDInfo.type) {
		case DownloadManager.DOWNLOAD_TYPE_RUI:
		case DownloadManager.DOWNLOAD_TYPE_APK:
			// 读取文件
			File downloadFile = (File) this.mDInfo.getContent();
			convertStreamToFile(in, downloadFile, size);
			break;
		case 0:
			// 读取为字符串
			mDInfo.content = convertStreamToString(in);
			break;
		}
		conn.disconnect();
		return mDInfo;
	}

	/**
	 * Reads one byte at a time. toString decodes the bytes with the platform default charset.
	 */
	private String convertStreamToString(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			int count = in.read();
			while (count != -1) {
				bos.write(count);
				count = in.read();
			}
		} finally {
			bos.close();
		}
		return bos.toString();
	}

	/**
	 * For a size of 10000, after the first 4096 bytes the rate is floor(40.96) = 40, so
	 * setProgress runs for 1 through 40 in turn. A cancel ends the loop without an exception, and
	 * call then reports it.
	 */
	private void convertStreamToFile(InputStream in, File file, float size)
			throws Exception {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			float dAmount = 0.0f;
			byte[] buffer = new byte[1024 * 4];
			int reported = 0;
			while (!canceled) {
				int count = in.read(buffer);
				if (count == -1)
					break;
				if (size > 0.0f) {
					out.write(buffer, 0, count);
					dAmount += count;
					int rate = (int) Math.floor(100.0f * dAmount / size);
					while (!canceled && reported < rate) {
						mDInfo.downloadSize = dAmount;
						setProgress(++reported);
					}
				}
			}
		} catch (Throwable t) {
			// 文件未能打开时无须关闭
			if (null == out)
				throw t;
			out.flush();
			out.close();
			throw t;
		}
		out.flush();
		out.close();
	}

	@Override
	protected void setProgress(int progress) {

		if (this.mDInfo != null)
			this.mDInfo.progress = progress;
		super.setProgress(progress);
		DownLoadObserverable.getInstance().notifyDownLoadPosition(
				this.mDInfo.downloadUrl, this.mDInfo.progress);
	}
}
