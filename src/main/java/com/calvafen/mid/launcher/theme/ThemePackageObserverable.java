/*
 * Keeps a lock-guarded list of ThemePackageObserver and, for packages whose name starts with
 * THEME_PACKAGE_PREFIX, updates the theme table before telling them. Registering takes the write
 * lock and notifying takes the read lock, so the list cannot change while observers are being
 * called. An added package gets a row with flag 0 only if it has none yet; a removed one loses its
 * rows.
 */
package com.calvafen.mid.launcher.theme;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.calvafen.mid.launcher.LauncherSettings;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Process-wide singleton that tells the theme list about theme packages being installed or removed.
 */
public class ThemePackageObserverable {
	public static final String THEME_PACKAGE_PREFIX = "com.dorletec.mid.launcher.theme";
	private static ThemePackageObserverable observerable;
	private ReadWriteLock lock = new ReentrantReadWriteLock();
	private Lock readLock = lock.readLock();
	private Lock writeLock = lock.writeLock();
	private ArrayList<ThemePackageObserver> observers = new ArrayList<ThemePackageObserver>();
	private ThemePackageObserverable() {}
	/**
	 * Created lazily under the class lock, so concurrent first calls share one instance.
	 */
	public static synchronized ThemePackageObserverable getInstance(){
		if (observerable == null) {
			observerable = new ThemePackageObserverable();
		}
		return observerable;
	}

	public static boolean isThemePackage(String packageName) {
		// A null name or a name without the prefix is not a theme, so both notify methods ignore
		// it.
		return packageName != null && packageName.startsWith(THEME_PACKAGE_PREFIX);
	}

	public void registerOnThemePackageObserver(ThemePackageObserver observer) throws Exception{
		if (observer == null) {
			throw new Exception("can not register a null observer on ThemePackageObserverable");
		}
		writeLock.lock();
		try {
			// Duplicates are not checked: an observer registered twice is called twice per event
			// and needs two unregister calls.
			observers.add(observer);
		} finally {
			writeLock.unlock();
		}
	}

	public void unRegisterOnThemePackageObserver(ThemePackageObserver observer) throws Exception{
		if (observer == null) {
			throw new Exception("can not unregister a null observer on ThemePackageObserverable");
		}
		writeLock.lock();
		try {
			observers.remove(observer);
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * For the PACKAGE_ADDED handling: records a theme package in the theme table (once) and tells
	 * the observers. Call on the main thread.
	 */
	public void notifyThemePackageAdd(Context context, String packageName){
		if (!isThemePackage(packageName)) {
			return;
		}
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(LauncherSettings.RuiTheme.CONTENT_URI_NO_NOTIFICATION, null,
				LauncherSettings.RuiTheme.THEMEPACKAGENAME + "=?", new String[]{packageName}, null);
		try {
			// An existing row means the package is already recorded, so no insert and no
			// notification follow; the finally block closes the cursor on both paths.
			if (c != null && c.moveToFirst()) {
				return;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		ContentValues cv = new ContentValues();
		// A new theme starts unused (flag 0), with its date value from ThemeLocalDataFactory.
		cv.put(LauncherSettings.RuiTheme.THEMEDATE, ThemeLocalDataFactory.createThemeData(context));
		cv.put(LauncherSettings.RuiTheme.THEMEFLAG, 0);
		cv.put(LauncherSettings.RuiTheme.THEMEPACKAGENAME, packageName);
		cr.insert(LauncherSettings.RuiTheme.CONTENT_URI_NO_NOTIFICATION, cv);
		readLock.lock();
		try {
			for (ThemePackageObserver observer : observers) {
				observer.onThemePackageAdd(packageName);
			}
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * For the PACKAGE_REMOVED handling: drops the theme package's row and tells the observers.
	 */
	public void notifyThemePackageRemove(Context context, String packageName){
		if (!isThemePackage(packageName)) {
			return;
		}
		// Rows are deleted and observers are told even when no row matched.
		context.getContentResolver().delete(LauncherSettings.RuiTheme.CONTENT_URI_NO_NOTIFICATION,
				LauncherSettings.RuiTheme.THEMEPACKAGENAME + "=?", new String[]{packageName});
		readLock.lock();
		try {
			for (ThemePackageObserver observer : observers) {
				observer.onThemePackageRemover(packageName);
			}
		} finally {
			readLock.unlock();
		}
	}
}
