/*
 * Keeps decoded bitmaps in one shared LruCache sized in bytes: sizeOf returns each bitmap's byte
 * count, so the sum of byte counts stays under maxBytes.
 */
package com.calvafen.mid.launcher.bitmapmanager;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.Map;

/**
 * Bitmaps kept in memory up to a number of bytes; the least recently used go first.
 */
public class MemoryCache {

	private static MemoryCache sInstance;

	private final LruCache<String, Bitmap> mCache;

	private MemoryCache(int maxBytes) {
		mCache = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	/**
	 * Only the first call's maxBytes is used; later calls return the same cache.
	 */
	public static synchronized MemoryCache getInstance(int maxBytes) {
		if (sInstance == null) {
			sInstance = new MemoryCache(maxBytes);
		}
		return sInstance;
	}

	public Bitmap getBitmap(String key) {
		return mCache.get(key);
	}

	public void putBitmap(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			mCache.put(key, bitmap);
		}
	}

	/**
	 * With a null bitmap the key simply ends up removed.
	 */
	public void refushBitmap(String key, Bitmap bitmap) {
		mCache.remove(key);
		putBitmap(key, bitmap);
	}

	/**
	 * The snapshot is taken before evictAll empties the cache, so every bitmap that was held can
	 * still be recycled.
	 */
	public void recycle() {
		Map<String, Bitmap> all = mCache.snapshot();
		mCache.evictAll();
		for (Bitmap bitmap : all.values()) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
