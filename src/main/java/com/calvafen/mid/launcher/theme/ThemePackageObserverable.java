package com.calvafen.mid.launcher.theme;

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
	public static synchronized ThemePackageObserverable getInstall(){
		if (observerable == null) {
			observerable = new ThemePackageObserverable();
		}
		return observerable;
	}

	public static boolean isThemePackage(String packageName) {
		return packageName != null && packageName.startsWith(THEME_PACKAGE_PREFIX);
	}

	public void registerOnThemePackageObserver(ThemePackageObserver observer) throws Exception{
		if (observer == null) {
			throw new Exception("can not register a null observer on ThemePackageObserverable");
		}
		writeLock.lock();
		try {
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

	public void notifyThemePackageAdd(String packageName){
		readLock.lock();
		try {
			for (ThemePackageObserver observer : observers) {
				observer.onThemePackageAdd(packageName);
			}
		} finally {
			readLock.unlock();
		}
	}

	public void notifyThemePackageRemove(String packageName){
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
