package com.calvafen.mid.launcher.menu;

/**
 * One menu entry: the id matched in MenuManager.MenuItemClick, an icon and a label.
 */
public class MenuItemInfo {
	private int id;
	private int iconRes;
	private int titleRes;

	public MenuItemInfo(int id, int iconRes, int titleRes) {
		this.id = id;
		this.iconRes = iconRes;
		this.titleRes = titleRes;
	}

	public int getId() {
		return id;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getTitleRes() {
		return titleRes;
	}
}
