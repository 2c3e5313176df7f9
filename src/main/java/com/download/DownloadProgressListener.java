/*
 * Listener told when a numbered download task ends, with its success flag.
 */
package com.download;

public interface DownloadProgressListener {
	public void onTaskFinished(Boolean result,int taskId);
}
