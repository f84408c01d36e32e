/*
 * A folder item that keeps its apps and shortcuts in insertion order and writes its title when
 * stored.
 */
package com.calvafen.mid.launcher;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * Represents a user folder.
 */
public class UserFolderInfo extends FolderInfo {
	/**
	 * The apps and shortcuts
	 */
	public ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>();

	public UserFolderInfo() {
		itemType = LauncherSettings.Favorites.ITEM_TYPE_USER_FOLDER;
	}

	/**
	 * Add an app or shortcut
	 */
	public void add(ShortcutInfo item) {
		contents.add(item);
	}

	public void remove(ShortcutInfo item) {
		contents.remove(item);
	}

	/**
	 * Removes by index and throws IndexOutOfBoundsException when the index is out of range.
	 * remove(ShortcutInfo) removes the first equal item and does nothing if the item is absent.
	 */
	public void remove(int position) {
		contents.remove(position);
	}

	public int size() {
		return contents.size();
	}

	public ShortcutInfo get(int position) {
		return contents.get(position);
	}

	/**
	 * Returns the live list, so changes made through it change the folder.
	 */
	public ArrayList<ShortcutInfo> getContents() {
		return contents;
	}

	@Override
	void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		// Needs a non-null title, since toString() is called on it.
		values.put("title", title.toString());
	}
}
