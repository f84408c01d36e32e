/*
 * One online theme from a list page, used for its grid cell and for its download.
 */
package com.calvafen.mid.launcher.theme;

public class ThemeNetWorkJsonThemesData {
	/**
	 * The last loaded theme's id is sent as the start id of the next page; the cached thumbnail
	 * file is also named after it.
	 */
	private int id;
	private String packageName;
	private String thumbnailUrl;
	private String name;
	/**
	 * Together with packageName, forms the component given to the download.
	 */
	private String className;
	private String downloadUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
