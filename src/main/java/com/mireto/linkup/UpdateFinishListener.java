/*
 * Opens the update dialog after the version file downloads successfully; a failed download does
 * nothing.
 */
package com.mireto.linkup;

import com.download.DownloadCallback;

class UpdateFinishListener implements DownloadCallback{
	final linkup activity;
	
	UpdateFinishListener(linkup activity){
		this.activity = activity;
	}

	@Override
	public void onFinished(Boolean result) {
		if(result){
			activity.showUpdateDialog();
		}
	}
}
