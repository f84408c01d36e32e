package com.calvafen.launcher.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class RUtilities {
	private static final String NEW_INSTALLED_APPS = "new_installed_apps";
	private static final String LICENSE_META_DATA = "RUI_LICENSE";

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Registers a receiver that takes no other app's broadcasts (enforced from Android 13; the
	 * call with flags exists from Android 8, older versions register it as before).
	 */
	public static Intent registerOwnReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		return context.registerReceiver(receiver, filter);
	}

	/**
	 * The licence this build was given (manifest meta-data RUI_LICENSE); the servers judge it.
	 * Never null: an empty string when the build has none.
	 */
	public static String getLicense(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object license = ai.metaData.get(LICENSE_META_DATA);
				if (license != null)
					return license.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "";
	}

	/**
	 * Records an app as newly installed until it is opened or dragged.
	 */
	public static void addNewInstalledApp(Context context, String component) {
		context.getSharedPreferences(NEW_INSTALLED_APPS, Context.MODE_PRIVATE).edit()
				.putBoolean(component, true).commit();
	}

	public static boolean isNewInstalledApp(Context context, String component) {
		return context.getSharedPreferences(NEW_INSTALLED_APPS, Context.MODE_PRIVATE).getBoolean(component, false);
	}

	public static void removeNewInstalledApp(Context context, String component) {
		context.getSharedPreferences(NEW_INSTALLED_APPS, Context.MODE_PRIVATE).edit().remove(component).commit();
	}
}
