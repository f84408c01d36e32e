/*
 * Keeps a list of DownloadObservers behind a read-write lock and relays each download event, keyed
 * by its url, to all of them in registration order on the calling thread. Registering and
 * unregistering take the write lock, while the notify methods take the read lock, so events from
 * several threads can be delivered at the same time.
 */
package com.calvafen.launcher.common.download;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Process-wide singleton that hands the download events of every task to the registered
 * DownloadObservers.
 */
public class DownLoadObserverable {
	private static DownLoadObserverable observerable;
	private ReadWriteLock lock = new ReentrantReadWriteLock();
	private Lock readLock = lock.readLock();
	private Lock writeLock = lock.writeLock();
	/**
	 * This is a list, not a set, so an observer registered twice is called twice, and
	 * unRegisterObserver removes one entry per call.
	 */
	private ArrayList<DownloadObserver> observers = new ArrayList<DownloadObserver>();

	private DownLoadObserverable() {
	}

	public static synchronized DownLoadObserverable getInstance() {
		if (observerable == null) {
			observerable = new DownLoadObserverable();
		}
		return observerable;
	}

	public void registerObserver(DownloadObserver observer) {
		writeLock.lock();
		try {
			observers.add(observer);
		} finally {
			writeLock.unlock();
		}
	}

	public void unRegisterObserver(DownloadObserver observer) {
		writeLock.lock();
		try {
			observers.remove(observer);
		} finally {
			writeLock.unlock();
		}
	}

	public void notifyDownLoadStart(String downloadUrl) {
		// Observers run while the read lock is held, so a callback must not register or
		// unregister: the read lock cannot be upgraded to the write lock, and such a call would
		// block.
		readLock.lock();
		try {
			for (DownloadObserver observer : observers)
				observer.onLoadStart(downloadUrl);
		} finally {
			readLock.unlock();
		}
	}

	public void notifyDownLoadEnd(String downloadUrl) {
		readLock.lock();
		try {
			for (DownloadObserver observer : observers)
				observer.onLoadEnd(downloadUrl);
		} finally {
			readLock.unlock();
		}
	}

	public void notifyDownLoadError(String downloadUrl) {
		readLock.lock();
		try {
			for (DownloadObserver observer : observers)
				observer.onLoadError(downloadUrl);
		} finally {
			readLock.unlock();
		}
	}

	public void notifyDownLoadCancel(String downloadUrl) {
		readLock.lock();
		try {
			for (DownloadObserver observer : observers)
				observer.onLoadCancel(downloadUrl);
		} finally {
			readLock.unlock();
		}
	}

	public void notifyDownLoadPosition(String downloadUrl, int position) {
		readLock.lock();
		try {
			for (DownloadObserver observer : observers)
				observer.onLoadPosition(downloadUrl, position);
		} finally {
			readLock.unlock();
		}
	}
}
