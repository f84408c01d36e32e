/*
 * Status of a theme-list answer: only errorCode "0" counts as success, ismore picks STATUS_MORE
 * over STATUS_END, and pageNum is passed along as the count.
 */
package com.calvafen.mid.launcher.theme;

public class ThemeNetWorkJsonMessageData {
	private String message;
	private String errorCode;
	private boolean ismore;
	private int pageNum;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public boolean isIsmore() {
		return ismore;
	}

	public void setIsmore(boolean ismore) {
		this.ismore = ismore;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
}
