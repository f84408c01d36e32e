/*
 * Static access to three lock preferences, each false when unset, plus a single static listener
 * slot. notifyOnSettingChanged maps a preference key to the matching listener callback, and it
 * ignores unknown keys and calls made while no listener is registered.
 */
package com.calvafen.mid.launcher.setting;

import android.content.Context;
import android.preference.PreferenceManager;

public class SettingManager {
	
	public static final String SCREEN_LOCK = "screen_lock";
	public static final String SCREEN_MOVE_LOCK = "screen_move_lock";
	public static final String WALLPAPER_LOCK = "wallpaper_lock";
	
	/**
	 * One listener at a time; the static reference keeps it reachable until it is replaced.
	 */
	private static SettingListener listener;
	

	public static boolean isScreenLock(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SCREEN_LOCK, false);
	}
	
	public static boolean isWallpaperLock(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(WALLPAPER_LOCK, false);
	}
	
	public static boolean isScreenMoveLock(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SCREEN_MOVE_LOCK, false);
	}
	
	public static void setOnSettingChangedListener(SettingListener listener) {
		SettingManager.listener = listener;
	}
	
	/**
	 * For example, key "screen_move_lock" with true calls onScreenMoveLockChanged(true); key
	 * matching is exact and case-sensitive.
	 */
	public static void notifyOnSettingChanged(String key, boolean isLocked) {
		if (SCREEN_LOCK.equals(key)) {
			if (listener != null) {
				listener.onScreenLockChanged(isLocked);
			}
		} else if (SCREEN_MOVE_LOCK.equals(key)) {
			if (listener != null) {
				listener.onScreenMoveLockChanged(isLocked);
			}
		} else if (WALLPAPER_LOCK.equals(key)) {
			if (listener != null) {
				listener.onWallpaperLockChanged(isLocked);
			}
		}
	}
	
	public interface SettingListener {
		public void onScreenLockChanged(boolean screenLock);
		public void onScreenMoveLockChanged(boolean screenMoveLock);
		public void onWallpaperLockChanged(boolean wallpaperLock);
	}
}
