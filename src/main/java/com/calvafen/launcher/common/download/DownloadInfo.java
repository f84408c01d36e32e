package com.calvafen.launcher.common.download;

import android.content.ComponentName;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.calvafen.launcher.common.utils.FileUtil;

import java.io.File;

/**
 * One download. Two infos are the same download when they have the same url.
 */
public class DownloadInfo implements Parcelable {
	static final String DOWNLOAD_DIR = "/rui/downloads";

	/** Internal folder used when the external storage cannot be written; set by DownloadService. */
	static File sInternalDir;

	/** Notification id, taken from the url. */
	public int id;
	public String name;
	public String downloadUrl;
	public int type;
	public int priority;
	public ComponentName component;
	/** The file path for RUI and APK downloads, the body for type 0. */
	public String content;
	public float totalSize;
	public float downloadSize;
	public int progress;

	public DownloadInfo(String name, String url, int type) {
		this.name = name;
		this.downloadUrl = url;
		this.type = type;
		this.priority = DownloadManager.getPriority(type);
		this.id = url.hashCode();
	}

	private DownloadInfo(Parcel in) {
		id = in.readInt();
		name = in.readString();
		downloadUrl = in.readString();
		type = in.readInt();
		priority = in.readInt();
		component = ComponentName.readFromParcel(in);
		content = in.readString();
		totalSize = in.readFloat();
		downloadSize = in.readFloat();
		progress = in.readInt();
	}

	/**
	 * A File for RUI and APK downloads (null before initContent), otherwise the body read.
	 */
	public Object getContent() {
		switch (type) {
		case DownloadManager.DOWNLOAD_TYPE_RUI:
		case DownloadManager.DOWNLOAD_TYPE_APK:
			return content == null ? null : new File(content);
		}
		return content;
	}

	/**
	 * Chooses the file a RUI or APK download is written to, unless one is chosen already.
	 */
	public void initContent() {
		if (content == null && (type == DownloadManager.DOWNLOAD_TYPE_RUI || type == DownloadManager.DOWNLOAD_TYPE_APK))
			content = getTargetFile(true).getPath();
	}

	/**
	 * The file of this download: with temp, the one written while it runs, else the finished one.
	 */
	File getTargetFile(boolean temp) {
		File dir = new File(Environment.getExternalStorageDirectory(), DOWNLOAD_DIR);
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !(dir.isDirectory() || dir.mkdirs()) || !dir.canWrite()) {
			dir = new File(sInternalDir, "downloads");
			dir.mkdirs();
		}
		String fileName = name.replace(File.separatorChar, '_') + "_" + Integer.toHexString(id) + ".apk";
		return new File(dir, temp ? fileName + FileUtil.TEMP_SUFFIX : fileName);
	}

	public String getPath() {
		return content;
	}

	/**
	 * Clears the transfer counters of an info that is dropped or handed on.
	 */
	public void flush() {
		totalSize = 0;
		downloadSize = 0;
		progress = 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof DownloadInfo))
			return false;
		String url = ((DownloadInfo) o).downloadUrl;
		return downloadUrl == null ? url == null : downloadUrl.equals(url);
	}

	@Override
	public int hashCode() {
		return downloadUrl == null ? 0 : downloadUrl.hashCode();
	}

	@Override
	public String toString() {
		return "DownloadInfo[" + name + ", " + downloadUrl + ", type " + type + ", " + content + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(downloadUrl);
		dest.writeInt(type);
		dest.writeInt(priority);
		ComponentName.writeToParcel(component, dest);
		dest.writeString(content);
		dest.writeFloat(totalSize);
		dest.writeFloat(downloadSize);
		dest.writeInt(progress);
	}

	public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {
		public DownloadInfo createFromParcel(Parcel in) {
			return new DownloadInfo(in);
		}

		public DownloadInfo[] newArray(int size) {
			return new DownloadInfo[size];
		}
	};
}
