package com.calvafen.mid.launcher.standard;

import android.content.ComponentName;

import com.calvafen.mid.launcher.AppInfo;
import com.calvafen.mid.launcher.LauncherModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The launchable apps of the all-apps view, kept by the model; changed on the main thread only.
 */
public class AllAppsList {
	public static final int DEFAULT_APPLICATIONS_NUMBER = 42;

	/** The apps, sorted by LauncherModel.APP_CATEGORY_COMPARATOR. */
	public ArrayList<AppInfo> data = new ArrayList<AppInfo>(DEFAULT_APPLICATIONS_NUMBER);

	private boolean classified = false;

	public boolean isClassified() {
		return classified;
	}

	/**
	 * Whether the apps are shown by category; the category order of the sort follows it.
	 */
	public void setClassified(boolean classified) {
		this.classified = classified;
		LauncherModel.setSortByCategory(classified);
	}

	public int size() {
		return data.size();
	}

	public AppInfo get(int index) {
		return data.get(index);
	}

	/**
	 * Index of the app of this component, or -1.
	 */
	public int indexOf(ComponentName component) {
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).componentName.equals(component)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Adds the app unless one of its component is listed; true when added.
	 */
	public boolean add(AppInfo info) {
		if (indexOf(info.componentName) != -1) {
			return false;
		}
		data.add(info);
		return true;
	}

	/**
	 * Removes and returns the apps of the package.
	 */
	public ArrayList<AppInfo> removePackage(String packageName) {
		ArrayList<AppInfo> removed = new ArrayList<AppInfo>();
		for (int i = data.size() - 1; i >= 0; i--) {
			AppInfo info = data.get(i);
			if (packageName.equals(info.componentName.getPackageName())) {
				removed.add(data.remove(i));
			}
		}
		return removed;
	}

	/**
	 * Brings the apps of the package in line with its activities now: apps gone are removed, apps
	 * new are added, the others take the new title. The lists given are filled with the changes.
	 */
	public void updatePackage(String packageName, List<AppInfo> current, ArrayList<AppInfo> added,
			ArrayList<AppInfo> removed, ArrayList<AppInfo> modified) {
		for (int i = data.size() - 1; i >= 0; i--) {
			AppInfo info = data.get(i);
			if (!packageName.equals(info.componentName.getPackageName())) {
				continue;
			}
			AppInfo now = find(current, info.componentName);
			if (now == null) {
				removed.add(data.remove(i));
			} else {
				info.title = now.title;
				modified.add(info);
			}
		}
		for (AppInfo now : current) {
			if (add(now)) {
				added.add(now);
			}
		}
	}

	private static AppInfo find(List<AppInfo> list, ComponentName component) {
		for (AppInfo info : list) {
			if (info.componentName.equals(component)) {
				return info;
			}
		}
		return null;
	}

	public void clear() {
		data.clear();
	}
}
