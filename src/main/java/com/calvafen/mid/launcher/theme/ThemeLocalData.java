package com.calvafen.mid.launcher.theme;

/**
 * One row of the local theme list. Flag 1 marks the theme in use, 0 an installed one.
 */
public class ThemeLocalData implements Comparable<ThemeLocalData> {
	private int flag;
	private String packageName;
	private String date;
	private String themeName;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	/**
	 * The theme in use comes first, then the others, newest date first.
	 */
	@Override
	public int compareTo(ThemeLocalData another) {
		if (flag != another.flag) {
			return flag == 1 ? -1 : (another.flag == 1 ? 1 : 0);
		}
		long t1 = ThemeLocalDataFactory.getThemeTime(date);
		long t2 = ThemeLocalDataFactory.getThemeTime(another.date);
		return t1 == t2 ? 0 : (t1 > t2 ? -1 : 1);
	}

	/**
	 * The package name; the bitmap cache keys the theme icon by it.
	 */
	@Override
	public String toString() {
		return packageName;
	}
}
