/*
 * Downloads one URL to a file on a background thread. doInBackground streams the response into a
 * sibling .part file and publishes percent progress. onPostExecute then renames the .part file to
 * the target on success, or deletes it on failure. Subclasses must set running to true before
 * execute and override onDownloadFinished to react to the result. totalBytes and downloadedBytes
 * stay readable so subclasses can show progress.
 */
package com.download;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class FileDownloadTask extends AsyncTask<String, Integer, Boolean>{

	protected int totalBytes;
	protected int downloadedBytes;
	/**
	 * Must be true for a download to succeed; it is checked after every chunk, and clearing it
	 * mid-transfer aborts the download and discards the partial file.
	 */
	protected boolean running;
	protected File tempFile;
	protected File targetFile;
	
	/**
	 * @param parms: params[0] is the download url, params[1] is the save path
	 */
	protected Boolean downloadFile(String... parms) {
		String downloadPath = parms[0];
    	String savePath = parms[1];
    	targetFile = new File(savePath);
    	// Writes go to name.part beside the target, so the target path only appears once the whole
    	// body has arrived.
    	tempFile = new File(targetFile.getParentFile(),targetFile.getName()+".part");
    	File parent = tempFile.getParentFile();
    	if(!parent.exists()){
    		boolean r = parent.mkdirs();
    		Log.e("downloadFile","create dir :"+r);
    	}
    	// Any leftover .part file from an earlier attempt is removed so the new download starts
    	// from zero bytes.
    	if(tempFile.exists()){
    		tempFile.delete();
    	}
    	
    	HttpURLConnection conn;
		InputStream input = null;
		FileOutputStream output = null;
		boolean success = false;
		try {
			conn = (HttpURLConnection)new URL(downloadPath).openConnection();
			conn.setConnectTimeout(10000);
			// Content length is -1 when the server doesn't send it, and progress then reports 0
			// throughout.
			totalBytes = conn.getContentLength();
			downloadedBytes = 0;
			conn.connect();
			boolean r = tempFile.createNewFile();
			Log.e("downloadFile","create file :"+r);
			output = new FileOutputStream(tempFile);
			
			input = conn.getInputStream();
			int count = 0;
			byte buffer[] = new byte[1024*10];
			while((count = input.read(buffer))>0){
	            output.write(buffer, 0, count);
	            output.flush();
	            downloadedBytes += count;
	            // Percent of bytes received: for example, 512000 of 1024000 bytes gives 50.
	            publishProgress(totalBytes > 0 ? (int) (downloadedBytes*100.0/totalBytes) : 0);
	            if(!running){
	            	Log.e("downloadFile","download file interupt, delete the temp file");
	            	throw new Exception("user stop download apk !!!");
	            }
			}
			success = true;
		} catch (Exception e) {
			Log.e("downloadFile","download file failed, delete the temp file");
			e.printStackTrace();
			tempFile.delete();
		}finally{
			// Each close is wrapped on its own because either stream may still be null if the
			// failure happened before it was opened.
			try{
				output.close();
			}catch(Exception e){}
			try{
				input.close();
			}catch(Exception e){}
		}
    	// Returns false if the loop failed or running was cleared, even when every byte was read.
    	return success && running;
	}
	
	/**
	 * Runs on the UI thread after the background work; the shown subclasses call it first, so the
	 * file is in its final place before anyone is notified.
	 */
	protected void onDownloadFinished(Boolean result){
		super.onPostExecute(result);
		if(result){
			tempFile.renameTo(targetFile);
		}else{
			tempFile.delete();
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return downloadFile(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onDownloadFinished(result);
	}

}
