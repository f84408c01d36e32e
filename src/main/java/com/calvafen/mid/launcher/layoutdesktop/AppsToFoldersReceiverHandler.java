/*
 * Listens for two broadcasts and hands the apps they name to AllAppsToFoldersTools. A package
 * install supplies each launchable activity of the new package, and the classify service's done
 * broadcast supplies its sorted list. registerReceiver must run before unregisterReceiver, and the
 * registed flag makes a second unregister do nothing.
 */
package com.calvafen.mid.launcher.layoutdesktop;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.calvafen.launcher.common.services.ClassifiedInfo;
import com.calvafen.launcher.common.services.ClassifyClient;
import com.calvafen.launcher.common.utils.RUtilities;
import com.calvafen.mid.launcher.Launcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Files newly installed apps, and apps the classify service has sorted, into the category
 * folders of the desktop.
 */
public class AppsToFoldersReceiverHandler {
	private static final String ACTION_CLASSIFY_DONE = "com.dorletec.mid.launcher.action.CLASSIFY_DONE";
	private Launcher launcher;
	private BroadcastReceiver mPackageReceiver;
	private BroadcastReceiver mClassifyReceiver;
	private boolean registed;

	public AppsToFoldersReceiverHandler(Launcher launcher) {
		this.launcher = launcher;
	}

	public void registerReceiver() {
		mPackageReceiver = new PackageReceiver();
		IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// Package broadcasts carry a package: URI, so without this scheme the filter matches
		// nothing.
		packageFilter.addDataScheme("package");
		launcher.registerReceiver(mPackageReceiver, packageFilter);
		mClassifyReceiver = new ClassifyReceiver();
		RUtilities.registerOwnReceiver(launcher, mClassifyReceiver, new IntentFilter(ACTION_CLASSIFY_DONE));
		registed = true;
	}

	public void unregisterReceiver() {
		try {
			if (registed) {
				// Cleared first, so a failing unregister is not tried again; the failure is only
				// logged.
				registed = false;
				launcher.unregisterReceiver(mPackageReceiver);
				launcher.unregisterReceiver(mClassifyReceiver);
			}
		} catch (Exception e) {
			Log.e("AppsToFolders", "==>unregisterReceiver Exception");
			e.printStackTrace();
		}
	}

	/** A new app goes to the "other" folder until it is classified. */
	private class PackageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Updates of an already installed package arrive with EXTRA_REPLACING set and are
			// skipped.
			if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) || intent.getData() == null) {
				return;
			}
			String packageName = intent.getData().getSchemeSpecificPart();
			Intent main = new Intent(Intent.ACTION_MAIN, null);
			main.addCategory(Intent.CATEGORY_LAUNCHER);
			main.setPackage(packageName);
			List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(main, 0);
			ArrayList<ClassifiedInfo> apps = new ArrayList<ClassifiedInfo>();
			for (ResolveInfo info : activities) {
				// Every launcher activity of the package gets -1 as its second value, and a
				// package with none still passes an empty list.
				apps.add(new ClassifiedInfo(new ComponentName(packageName, info.activityInfo.name), -1));
			}
			AllAppsToFoldersTools.getInstance(launcher).addInstalledApps(apps);
		}
	}

	private class ClassifyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing state extra reads as -1, so only an explicit STATE_DONE is handled.
			if (intent.getIntExtra("state", -1) != ClassifyClient.STATE_DONE) {
				return;
			}
			// Lets the parcelled ClassifiedInfo objects be rebuilt with this app's class loader.
			intent.setExtrasClassLoader(ClassifiedInfo.class.getClassLoader());
			ArrayList<ClassifiedInfo> apps = intent.getParcelableArrayListExtra("classifiedData");
			if (apps == null) {
				// A missing list becomes empty, so the tools are still called.
				apps = new ArrayList<ClassifiedInfo>();
			}
			AllAppsToFoldersTools.getInstance(launcher).addInStalledClassiedApps(apps);
		}
	}
}
