/*
 * Wraps two package-manager queries: whether this app may install other apps, and which package an
 * apk archive holds.
 */
package com.calvafen.launcher.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

public class PkgUtil {
	public static boolean isInstallingUnknownAppsAllowed(Context context) {
		// From Android 8 the per-app install permission decides; before that, the global
		// unknown-sources setting decides, read as 0 when it is absent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			return context.getPackageManager().canRequestPackageInstalls();
		return Settings.Secure.getInt(context.getContentResolver(),
				Settings.Secure.INSTALL_NON_MARKET_APPS, 0) > 0;
	}

	/**
	 * Returns null when the archive cannot be parsed.
	 */
	public static PackageInfo getPackageArchiveInfo(Context context, String archiveFilePath) {
		return context.getPackageManager().getPackageArchiveInfo(archiveFilePath, 0);
	}
}
