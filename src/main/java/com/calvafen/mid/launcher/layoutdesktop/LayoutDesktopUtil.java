package com.calvafen.mid.launcher.layoutdesktop;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.UtiliesDimension;
import com.calvafen.mid.launcher.assign.BackupAndRestoreTools;
import com.calvafen.mid.launcher.theme.ThemePackageObserverable;

import java.util.List;

/**
 * Entry points of the category-folder layout of the desktop.
 */
public class LayoutDesktopUtil {
	private static final String KEY_AUTO_FINISH = "capacity_auto_finish_key";
	private static final String KEY_FIRST_BACKUP = "first_backup_done";
	/** Keeps a second bind from queueing the automatic layout again before it has finished. */
	private static boolean sAutoStarted = false;

	public static void init(Launcher launcher) {
		sAutoStarted = false;
		AllAppsToFoldersTools.getInstance(launcher);
	}

	/** Lays the category folders out on screen 3 once, on the first start with enough screens. */
	public static void layoutDesktop(Launcher launcher) {
		SharedPreferences sp = UtiliesDimension.getsPreferences(launcher);
		if (sAutoStarted || sp.getBoolean(KEY_AUTO_FINISH, false)
				|| launcher.mWorkspace.getChildCount() < 4) {
			return;
		}
		sAutoStarted = true;
		AllAppsToFoldersTools.getInstance(launcher).creatFolders(launcher, true);
	}

	/** Records the theme packages installed while the launcher was not running. */
	public static void sendThemeInstall(Launcher launcher) {
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = launcher.getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo info : apps) {
			String packageName = info.activityInfo.packageName;
			if (ThemePackageObserverable.isThemePackage(packageName)) {
				ThemePackageObserverable.getInstance().notifyThemePackageAdd(launcher, packageName);
			}
		}
	}

	public static void dialogShow(Launcher launcher) {
		AllAppsToFoldersTools.getInstance(launcher).dialogShow(launcher);
	}

	/** Saves the first folder layout once, for "restore first layout". */
	public static void firstBackUp(final Launcher launcher) {
		final SharedPreferences sp = UtiliesDimension.getsPreferences(launcher);
		if (sp.getBoolean(KEY_FIRST_BACKUP, false)) {
			return;
		}
		sp.edit().putBoolean(KEY_FIRST_BACKUP, true).commit();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!BackupAndRestoreTools.backup(launcher, true)) {
					sp.edit().putBoolean(KEY_FIRST_BACKUP, false).commit();
				}
			}
		}).start();
	}
}
