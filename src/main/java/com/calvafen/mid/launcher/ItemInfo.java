package com.calvafen.mid.launcher;

import android.content.ContentValues;

/**
 * Represents an item in the launcher: a shortcut, folder, widget or built-in widget.
 */
public class ItemInfo {

	/**
	 * The id in the database, -1 while the item is not saved.
	 */
	public long id = -1;

	/**
	 * One of the LauncherSettings.Favorites item types.
	 */
	public int itemType;

	/**
	 * -100 desktop, -101 dock, a folder id, or -1 when the item lives in no container.
	 */
	public long container = -1;

	public int screen = -1;

	public int cellX = -1;

	public int cellY = -1;

	public int spanX = 1;

	public int spanY = 1;

	ItemInfo() {
	}

	ItemInfo(ItemInfo info) {
		id = info.id;
		cellX = info.cellX;
		cellY = info.cellY;
		spanX = info.spanX;
		spanY = info.spanY;
		screen = info.screen;
		itemType = info.itemType;
		container = info.container;
	}

	/**
	 * Writes the fields of this item to the given values of a favorites row.
	 */
	void onAddToDatabase(ContentValues values) {
		values.put(LauncherSettings.BaseLauncherColumns.ITEM_TYPE, itemType);
		values.put(LauncherSettings.Favorites.CONTAINER, container);
		values.put(LauncherSettings.Favorites.SCREEN, screen);
		values.put(LauncherSettings.Favorites.CELLX, cellX);
		values.put(LauncherSettings.Favorites.CELLY, cellY);
		values.put(LauncherSettings.Favorites.SPANX, spanX);
		values.put(LauncherSettings.Favorites.SPANY, spanY);
	}

	/**
	 * Releases what the item holds for its view.
	 */
	void unbind() {
	}

	@Override
	public String toString() {
		return "Item(id=" + id + " type=" + itemType + " container=" + container + " screen=" + screen
				+ " cellX=" + cellX + " cellY=" + cellY + " spanX=" + spanX + " spanY=" + spanY + ")";
	}
}
