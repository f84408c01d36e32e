package com.calvafen.mid.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorletec.mid.launcher.R;

/**
 * The categories of the all-apps view and the home indicator. App categories are the classify
 * server's codes (102..106 and the sub-codes 10501, 10604, 10504, 10505, in the order of
 * category_folder_name_array); user categories are slots the user fills, the last being "others"
 * (-1). In the DISPLAY arrays a 0 marks a slot that is not shown. The arrays are changed in place,
 * since views hold them.
 */
public class AllAppCategoryManager {

	public static final int[] ALL_APP_CATEGORYS = { 102, 103, 104, 105, 106, 10501, 10604, 10504, 10505 };
	public static final int[] DISPLAY_APP_CATEGORYS = { 102, 103, 104, 105, 106, 0, 0, 0, 0 };
	public static final String[] ALL_CATEGORY_TITLE = new String[ALL_APP_CATEGORYS.length];
	public static final String[] EDIT_CATEGORY_TITLE = new String[ALL_APP_CATEGORYS.length];

	public static final int[] ALL_USER_CATEGORYS = { 201, 202, 203, 204, 205, -1 };
	public static final int[] DISPLAY_USER_CATEGORYS = { 0, 0, 0, 0, 0, -1 };
	public static final String[] ALL_USER_TITLE = new String[ALL_USER_CATEGORYS.length];
	public static final String[] ALL_USER_TITLE_KEY = { "user_category_title_0", "user_category_title_1",
			"user_category_title_2", "user_category_title_3", "user_category_title_4",
			"user_category_title_other" };

	private static final String KEY_DISPLAY_APP = "display_app_category_";
	private static final String KEY_DISPLAY_USER = "display_user_category_";
	private static final String KEY_EDIT_TITLE = "edit_category_title_";

	/** The default titles last loaded, to tell user-given titles from defaults on a locale change. */
	private static final String[] sDefaultTitles = new String[ALL_APP_CATEGORYS.length + 1];

	static {
		for (int i = 0; i < ALL_USER_TITLE.length; i++) {
			ALL_USER_TITLE[i] = ALL_USER_TITLE_KEY[i];
		}
	}

	/**
	 * Loads the default titles of the current locale, then the saved display slots and titles.
	 */
	public static void initHomeIndicatorData(Context context) {
		loadDefaultTitles(context);
		SharedPreferences sp = UtiliesDimension.getsPreferences(context);
		for (int i = 0; i < DISPLAY_APP_CATEGORYS.length; i++) {
			DISPLAY_APP_CATEGORYS[i] = sp.getInt(KEY_DISPLAY_APP + i, DISPLAY_APP_CATEGORYS[i]);
			EDIT_CATEGORY_TITLE[i] = sp.getString(KEY_EDIT_TITLE + i, ALL_CATEGORY_TITLE[i]);
		}
		int last = ALL_USER_CATEGORYS.length - 1;
		for (int i = 0; i < DISPLAY_USER_CATEGORYS.length; i++) {
			DISPLAY_USER_CATEGORYS[i] = sp.getInt(KEY_DISPLAY_USER + i, DISPLAY_USER_CATEGORYS[i]);
			String def = i == last ? sDefaultTitles[ALL_APP_CATEGORYS.length] : ALL_USER_TITLE_KEY[i];
			ALL_USER_TITLE[i] = sp.getString(ALL_USER_TITLE_KEY[i], def);
		}
		// "others" is always shown
		DISPLAY_USER_CATEGORYS[last] = ALL_USER_CATEGORYS[last];
	}

	private static void loadDefaultTitles(Context context) {
		String[] names = context.getResources().getStringArray(R.array.category_folder_name_array);
		for (int i = 0; i < ALL_CATEGORY_TITLE.length; i++) {
			ALL_CATEGORY_TITLE[i] = names[i];
			sDefaultTitles[i] = names[i];
		}
		sDefaultTitles[ALL_APP_CATEGORYS.length] = names[ALL_APP_CATEGORYS.length];
	}

	/**
	 * After a locale change: titles still at their old default take the default of the new locale;
	 * titles the user gave stay.
	 */
	public static void homeIndicatorChangeTitle(Launcher launcher) {
		String[] old = sDefaultTitles.clone();
		loadDefaultTitles(launcher);
		for (int i = 0; i < EDIT_CATEGORY_TITLE.length; i++) {
			if (EDIT_CATEGORY_TITLE[i] == null || EDIT_CATEGORY_TITLE[i].equals(old[i])) {
				EDIT_CATEGORY_TITLE[i] = ALL_CATEGORY_TITLE[i];
			}
		}
		int last = ALL_USER_TITLE.length - 1;
		String oldOther = old[ALL_APP_CATEGORYS.length];
		if (ALL_USER_TITLE[last] == null || ALL_USER_TITLE[last].equals(oldOther)) {
			ALL_USER_TITLE[last] = sDefaultTitles[ALL_APP_CATEGORYS.length];
		}
		updateSharePrefe(launcher);
	}

	public static void updateSharePrefe(Context context) {
		SharedPreferences.Editor editor = UtiliesDimension.getsPreferences(context).edit();
		for (int i = 0; i < DISPLAY_APP_CATEGORYS.length; i++) {
			editor.putInt(KEY_DISPLAY_APP + i, DISPLAY_APP_CATEGORYS[i]);
			editor.putString(KEY_EDIT_TITLE + i, EDIT_CATEGORY_TITLE[i]);
		}
		for (int i = 0; i < DISPLAY_USER_CATEGORYS.length; i++) {
			editor.putInt(KEY_DISPLAY_USER + i, DISPLAY_USER_CATEGORYS[i]);
			editor.putString(ALL_USER_TITLE_KEY[i], ALL_USER_TITLE[i]);
		}
		editor.commit();
	}

	/**
	 * The displayed category an app of this code is filed under: the code itself when shown, else
	 * its five- or three-digit parent when shown, else "others" (-1).
	 */
	public static int getSubCategory(int code) {
		if (code == -1 || code == 0) {
			return -1;
		}
		if (isDisplayCategoty(code)) {
			return code;
		}
		String s = String.valueOf(code);
		if (s.length() > 5) {
			int sub = Integer.parseInt(s.substring(0, 5));
			if (isDisplayCategoty(sub)) {
				return sub;
			}
		}
		if (s.length() > 3) {
			int top = Integer.parseInt(s.substring(0, 3));
			if (isDisplayCategoty(top)) {
				return top;
			}
		}
		return -1;
	}

	public static int getDisplayNum() {
		int num = 0;
		for (int c : DISPLAY_APP_CATEGORYS) {
			if (c != 0) {
				num++;
			}
		}
		for (int c : DISPLAY_USER_CATEGORYS) {
			if (c != 0) {
				num++;
			}
		}
		return num;
	}

	/**
	 * The position of the category among the shown ring items: shown app categories, then shown
	 * user categories other than "others". "others" has its own single item, so it gives 0.
	 * A category not shown gives -1.
	 */
	public static int getDisplayIndex(int category) {
		if (category == -1) {
			return 0;
		}
		int index = 0;
		for (int c : DISPLAY_APP_CATEGORYS) {
			if (c == 0) {
				continue;
			}
			if (c == category) {
				return index;
			}
			index++;
		}
		for (int c : DISPLAY_USER_CATEGORYS) {
			if (c == 0 || c == -1) {
				continue;
			}
			if (c == category) {
				return index;
			}
			index++;
		}
		return -1;
	}

	public static boolean isDisplayCategoty(int code) {
		if (code == 0) {
			return false;
		}
		for (int c : DISPLAY_APP_CATEGORYS) {
			if (c == code) {
				return true;
			}
		}
		for (int c : DISPLAY_USER_CATEGORYS) {
			if (c == code) {
				return true;
			}
		}
		return false;
	}
}
