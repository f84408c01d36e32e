/*
 * Saves the favorites table and two preference sets to a file by Java serialization and puts them
 * back. backup copies each row column by column into a map and writes three objects in a fixed
 * order: the rows, the screen preferences, the desktop preferences; restore must read them in that
 * same order. The first flag picks one of two files, the user's backup or the first-layout backup.
 * Both methods are synchronized on the class, so a backup and a restore never overlap.
 */
package com.calvafen.mid.launcher.assign;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.calvafen.mid.launcher.LauncherSettings;
import com.calvafen.mid.launcher.UtiliesDimension;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Backs up the desktop (every row of the favorites table and the screen preferences) to a file
 * and restores it. The launcher reloads after a restore when it sees dbRestore or dbFirstRestore.
 */
public class BackupAndRestoreTools {
	/** Set after a restore of the user's backup; Launcher.onResume reloads the desktop. */
	public static boolean dbRestore = false;
	/** Set after a restore of the first (original) layout. */
	public static boolean dbFirstRestore = false;

	/**
	 * Results of restore; BackupAndRestore picks its message from them.
	 */
	public static final int RESTORE_OK = 0;
	public static final int RESTORE_NO_FILE = 1;
	public static final int RESTORE_FAILED = 2;

	private static final String BACKUP_FILE = "desktop_backup.dat";
	private static final String FIRST_BACKUP_FILE = "desktop_first_backup.dat";

	/**
	 * Uses the app's external files dir, or the internal files dir when getExternalFilesDir
	 * returns null because external storage is not available; the directory is created if missing.
	 */
	public static File getBackupFile(Context context, boolean first) {
		File dir = context.getExternalFilesDir("backup");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "backup");
		}
		dir.mkdirs();
		return new File(dir, first ? FIRST_BACKUP_FILE : BACKUP_FILE);
	}

	public static boolean hasBackup(Context context, boolean first) {
		return getBackupFile(context, first).exists();
	}

	/** Writes the backup; the user's backup also records its time for the settings screen. */
	@SuppressWarnings("unchecked")
	public static synchronized boolean backup(Context context, boolean first) {
		// Copies the current screen count (5 when unset) into the backup preferences before they
		// are read below, so the count is saved with the file.
		SharedPreferences screenPrefs = UtiliesDimension.getBackUpPreferences(context);
		screenPrefs.edit().putInt(UtiliesDimension.KEY_BACKUP_SCREEN_NUM,
				screenPrefs.getInt(UtiliesDimension.KEY_WORKSPACE_NUM, 5)).commit();
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		Cursor c = context.getContentResolver().query(LauncherSettings.Favorites.getContentUri(),
				null, null, null, null);
		if (c == null) {
			return false;
		}
		try {
			while (c.moveToNext()) {
				HashMap<String, Object> row = new HashMap<String, Object>();
				for (int i = 0; i < c.getColumnCount(); i++) {
					// Each value keeps a boxed type that restore maps back: integers as Long,
					// floats as Double; null columns become null and are restored with putNull.
					switch (c.getType(i)) {
					case Cursor.FIELD_TYPE_INTEGER:
						row.put(c.getColumnName(i), c.getLong(i));
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						row.put(c.getColumnName(i), c.getDouble(i));
						break;
					case Cursor.FIELD_TYPE_STRING:
						row.put(c.getColumnName(i), c.getString(i));
						break;
					case Cursor.FIELD_TYPE_BLOB:
						row.put(c.getColumnName(i), c.getBlob(i));
						break;
					default:
						row.put(c.getColumnName(i), null);
						break;
					}
				}
				rows.add(row);
			}
		} finally {
			c.close();
		}
		File file = getBackupFile(context, first);
		try {
			// Opening the stream empties any earlier file of the same kind, so after a write error
			// the partly written file is deleted and no file of that kind remains.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(rows);
				out.writeObject(new HashMap<String, Object>((Map<String, Object>) screenPrefs.getAll()));
				out.writeObject(new HashMap<String, Object>(
						(Map<String, Object>) UtiliesDimension.getsPreferences(context).getAll()));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return false;
		}
		// Only the user's backup stores its time, to the minute, under backup_time.
		if (!first) {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			context.getSharedPreferences("backup_time", Context.MODE_PRIVATE).edit()
					.putString("backup_time", time).commit();
		}
		return true;
	}

	/** Puts the saved desktop back in place of the current one and flags the reload. */
	@SuppressWarnings("unchecked")
	public static synchronized int restore(Context context, boolean first) {
		File file = getBackupFile(context, first);
		if (!file.exists()) {
			return RESTORE_NO_FILE;
		}
		ArrayList<HashMap<String, Object>> rows;
		HashMap<String, Object> screenPrefs;
		HashMap<String, Object> desktopPrefs;
		// An unreadable or truncated file returns RESTORE_FAILED before the table or the
		// preferences are touched.
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				rows = (ArrayList<HashMap<String, Object>>) in.readObject();
				screenPrefs = (HashMap<String, Object>) in.readObject();
				desktopPrefs = (HashMap<String, Object>) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return RESTORE_FAILED;
		}
		// Each saved row becomes one ContentValues holding every saved column under its own name.
		ContentValues[] values = new ContentValues[rows.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = new ContentValues();
			for (Map.Entry<String, Object> entry : rows.get(i).entrySet()) {
				Object v = entry.getValue();
				if (v instanceof Long) {
					values[i].put(entry.getKey(), (Long) v);
				} else if (v instanceof Double) {
					values[i].put(entry.getKey(), (Double) v);
				} else if (v instanceof String) {
					values[i].put(entry.getKey(), (String) v);
				} else if (v instanceof byte[]) {
					values[i].put(entry.getKey(), (byte[]) v);
				} else {
					values[i].putNull(entry.getKey());
				}
			}
		}
		ContentResolver cr = context.getContentResolver();
		Uri uri = LauncherSettings.Favorites.getContentUri();
		// The whole table is cleared and then refilled in one bulkInsert; an exception in either
		// call returns RESTORE_FAILED and leaves the preferences and reload flags unchanged.
		try {
			cr.delete(uri, null, null);
			cr.bulkInsert(uri, values);
		} catch (Exception e) {
			e.printStackTrace();
			return RESTORE_FAILED;
		}
		// Preferences are written only after the table calls succeeded; putAll adds or overwrites
		// keys but removes none, so keys missing from the file keep their current values.
		putAll(UtiliesDimension.getBackUpPreferences(context).edit(), screenPrefs);
		putAll(UtiliesDimension.getsPreferences(context).edit(), desktopPrefs);
		// The flag is set last, so the launcher reloads only after a complete restore.
		if (first) {
			dbFirstRestore = true;
		} else {
			dbRestore = true;
		}
		return RESTORE_OK;
	}

	/**
	 * Writes each value with the editor method for its type, which covers the types
	 * SharedPreferences.getAll returns; values of any other type are skipped. The changes are
	 * committed at once.
	 */
	@SuppressWarnings("unchecked")
	private static void putAll(SharedPreferences.Editor editor, Map<String, Object> map) {
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object v = entry.getValue();
			String key = entry.getKey();
			if (v instanceof Integer) {
				editor.putInt(key, (Integer) v);
			} else if (v instanceof Long) {
				editor.putLong(key, (Long) v);
			} else if (v instanceof Boolean) {
				editor.putBoolean(key, (Boolean) v);
			} else if (v instanceof Float) {
				editor.putFloat(key, (Float) v);
			} else if (v instanceof String) {
				editor.putString(key, (String) v);
			} else if (v instanceof Set) {
				editor.putStringSet(key, (Set<String>) v);
			}
		}
		editor.commit();
	}
}
