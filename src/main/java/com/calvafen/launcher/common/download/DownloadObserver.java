/*
 * Callbacks keyed by download URL that report start, end, error, cancel and percentage position.
 */
package com.calvafen.launcher.common.download;

public interface DownloadObserver {
    
	public void onLoadStart(String downloadUrl);
	

	public void onLoadEnd(String downloadUrl);


	public void onLoadError(String downloadUrl);


	public void onLoadCancel(String downloadUrl);

	public void onLoadPosition(String downloadUrl, int postion);
}
