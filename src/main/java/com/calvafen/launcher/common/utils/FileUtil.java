package com.calvafen.launcher.common.utils;

import android.os.Environment;

import java.io.File;

public class FileUtil {
	/** Suffix of a file that is still being downloaded. */
	public static final String TEMP_SUFFIX = ".tmp";

	/**
	 * Deletes a file, or a folder with all it holds. Null or a missing file is ignored.
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists())
			return;
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files)
					deleteFile(f);
			}
		}
		file.delete();
	}

	public static void deleteFile(String path) {
		if (path != null)
			deleteFile(new File(path));
	}

	/**
	 * Gives a finished download its final name: "x.apk.tmp" becomes "x.apk". Returns the file as it
	 * is named afterwards.
	 */
	public static File reNameExternalApk(File file) {
		String path = file.getPath();
		if (!path.endsWith(TEMP_SUFFIX))
			return file;
		File dest = new File(path.substring(0, path.length() - TEMP_SUFFIX.length()));
		if (dest.exists())
			dest.delete();
		return file.renameTo(dest) ? dest : file;
	}

	/**
	 * A file is internal when it does not lie on the external storage.
	 */
	public static boolean isInternalFile(File file) {
		String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
		return !file.getAbsolutePath().startsWith(ext);
	}

	/**
	 * Makes an internal apk readable for the package installer, which runs as another user.
	 */
	public static void changeApkMode(File file) {
		file.setReadable(true, false);
		File parent = file.getParentFile();
		if (parent != null)
			parent.setExecutable(true, false);
	}
}
