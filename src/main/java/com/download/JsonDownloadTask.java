/*
 * Downloads a small file and passes the outcome to a DownloadCallback once the temp file has been
 * renamed or deleted.
 */
package com.download;

import android.util.Log;

public class JsonDownloadTask extends FileDownloadTask{

	private DownloadCallback callback;
	
	/**
	 * running must start true, otherwise downloadFile always reports failure.
	 */
	public JsonDownloadTask(){
		running = true;
	}
	
	@Override
	protected Boolean downloadFile(String... parms) {
		return super.downloadFile(parms);
	}

	public void setCallback(DownloadCallback cb){
		callback = cb;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.e("DownloadJson","start download json file");
		
	}

	@Override
	protected void onDownloadFinished(Boolean result) {
		// Super runs first so the file is in its final place before the callback reads it.
		super.onDownloadFinished(result);
		if(result)
			Log.e("DownloadJson","json file download success");
		else
			Log.e("DownloadJson","json download failed");
		callback.onFinished(result);
	}
	
}
