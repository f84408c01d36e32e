/*
 * Process-wide registry that passes theme-list results to every registered
 * ThemeNetWorkDataObserver. A read-write lock lets notifications run at the same time as each
 * other, while register and unregister take exclusive access. Observers are called on the
 * notifying thread while the read lock is held, so an observer that registers or unregisters from
 * inside its callback would block on the write lock, since a read lock cannot be upgraded.
 */
package com.calvafen.mid.launcher.theme;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ThemeNetWorkDataObserverable {
	private static ThemeNetWorkDataObserverable observerable;
	private ReadWriteLock lock = new ReentrantReadWriteLock();
	private Lock readLock = lock.readLock();
	private Lock writeLock = lock.writeLock();
	private ArrayList<ThemeNetWorkDataObserver> observers = new ArrayList<ThemeNetWorkDataObserver>();
	private ThemeNetWorkDataObserverable() {}
	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized ThemeNetWorkDataObserverable getInstance(){
		if (observerable == null) {
			observerable = new ThemeNetWorkDataObserverable();
		}
		return observerable;
	}
	/**
	 * Null is rejected with a checked Exception. Duplicates are not filtered, so an observer
	 * registered twice is notified twice.
	 */
	public void registerOnThemeNetWork(ThemeNetWorkDataObserver observer) throws Exception{
		if (observer == null) {
			throw new Exception("can not register a null observer on ThemeNetWorkDataObserverable");
		}
		writeLock.lock();
		try {
			observers.add(observer);
		} finally {
			writeLock.unlock();
		}
	}
	
	/**
	 * Removes only one occurrence of the observer.
	 */
	public void unRegisterOnThemeNetWork(ThemeNetWorkDataObserver observer) throws Exception{
		if (observer == null) {
			throw new Exception("can not register a null observer on ThemeNetWorkDataObserverable");
		}
		writeLock.lock();
		try {
			observers.remove(observer);
		} finally {
			writeLock.unlock();
		}
	}
	
	public void notifyOnThemeNetWork(List<ThemeNetWorkJsonThemesData> themesdata,int status,int currentcount){
		readLock.lock();
		try {
			for (ThemeNetWorkDataObserver observer : observers) {
				if (observer != null) {
					observer.onThemeNetWorkDataGet(themesdata,status,currentcount);
				}
			}
		} finally {
			readLock.unlock();
		}
	}
}
