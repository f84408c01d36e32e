package com.calvafen.launcher.common;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Tables of the launcher provider that the common library reads and writes.
 */
public class RLauncherSettings {
	public static final String AUTHORITY = "com.android.launcher.dorletec.settings";

	/**
	 * 应用分类表: one row per launchable component.
	 */
	public static final class Classifieds implements BaseColumns {
		public static final String TABLE_NAME = "classifieds";

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME
				+ "?notify=true");

		public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/"
				+ TABLE_NAME + "?notify=false");

		/** TEXT */
		public static final String TITLE = "title";
		/** TEXT, ComponentName.flattenToString() */
		public static final String COMPONENT = "component";
		/** INTEGER, -1 = not classified (other) */
		public static final String CATEGORY_CODE = "categoryCode";
		/** INTEGER, the application flags */
		public static final String FLAGS = "flags";
		/** INTEGER, 0 = hidden, 1 = shown */
		public static final String HIDE_FLAG = "hideFlag";

		public static final int CATEGORY_OTHER = -1;

		public static Uri getContentUri(long id, boolean notify) {
			return Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "/" + id + "?notify=" + notify);
		}
	}
}
