/*
 * Keeps one boolean in the private rui_content preferences that records whether the apps have been
 * classified; it reads false until it is first set.
 */
package com.calvafen.launcher.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the installed apps have been classified once; kept across restarts.
 */
public class RContentHelper {
	private static final String PREFS = "rui_content";
	private static final String KEY_CLASSIFIED = "classified";

	public static boolean isClassified(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_CLASSIFIED, false);
	}

	public static void setClassified(Context context, boolean classified) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// commit writes synchronously before it returns, so a read made right after sees the new
		// value.
		sp.edit().putBoolean(KEY_CLASSIFIED, classified).commit();
	}
}
