/*
 * Callback interface whose onFinished receives whether a download task succeeded.
 */
package com.download;

public interface DownloadCallback {
	public void onFinished(Boolean result);
}
