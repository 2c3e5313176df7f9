/*
 * Downloads a file while mirroring progress into a status-bar notification and into any progress
 * bars or text views held in its lists. When it ends, it reports the result and its task id to a
 * DownloadProgressListener. The caller must supply the notification, its manager and its
 * RemoteViews through the setters before execute, because onProgressUpdate uses them on the UI
 * thread.
 */
package com.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.mireto.linkup.R;
import com.mireto.linkup.linkup;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NotificationDownloadTask extends FileDownloadTask{

	private RemoteViews remoteViews;
	private Notification notification;
	private NotificationManager notificationManager;
	private DownloadProgressListener listener;
	/**
	 * Start of the one-second throttle window for notification refreshes; it is set at
	 * construction.
	 */
	long lastUpdateTime = System.currentTimeMillis();
	private int taskId;
	private List<ProgressBar> progressBars;
	private List<TextView> sizeTextViews;
	private List<TextView> percentTextViews;
	
	public NotificationDownloadTask(DownloadProgressListener progressListener,int downloadTaskId){
		listener = progressListener;
		remoteViews = null;
		taskId = downloadTaskId;
		running = true;
		progressBars = new ArrayList<ProgressBar>();
		sizeTextViews = new ArrayList<TextView>();
		percentTextViews = new ArrayList<TextView>();
	}
	
	@Override
	protected Boolean downloadFile(String... parms) {
		return super.downloadFile(parms);
	}

	public void setNotification(Notification nf) {
		notification = nf;
	}
	
	public void setNotificationManager(NotificationManager nm){
		notificationManager = nm;
	}
	
	public void setRemoteViews(RemoteViews views){
		remoteViews = views;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.e("downloadFile","start download apk");
		
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		
		// The notification is redrawn at most once per second, but always at 100 so completion
		// shows. For example, updates 0.4s and 0.9s after the last refresh are skipped, and one at
		// 1.2s goes through.
		if(remoteViews != null && (System.currentTimeMillis()-lastUpdateTime > 1000 || values[0] == 100)){
			lastUpdateTime = System.currentTimeMillis();
			remoteViews.setProgressBar(R.id.nf_progress, 100, values[0], false);
			remoteViews.setTextViewText(
					R.id.nf_text,"进度"+values[0]+"%");
			notificationManager.notify(linkup.NOTIFICATION_ID_DOWNLOAD, notification);

		}
		for(int i=0;i<progressBars.size();i++){
			progressBars.get(i).setProgress(values[0]);
		}
		
		DecimalFormat format = new DecimalFormat("#0.0");
		// Bytes are shown in megabytes with one decimal; for example, 1572864 bytes gives 1.5MB.
		String downloadedSize = format.format(downloadedBytes/(1024.0f*1024.0f))+"MB";
		String totalSize = format.format(totalBytes/(1024.0f*1024.0f))+"MB";
		for(int i=0;i<sizeTextViews.size();i++){
			sizeTextViews.get(i).setText(downloadedSize+"/"+totalSize);
		}
		
		// Computed from the byte counters rather than values[0], so it keeps a decimal; for
		// example, 256000 of 1024000 gives 25.0%.
		String percent = format.format(downloadedBytes*1.0f/totalBytes*100)+"%";
		for(int i=0;i<percentTextViews.size();i++){
			percentTextViews.get(i).setText(percent);
		}
		
	}

	@Override
	protected void onDownloadFinished(Boolean result) {
		// The file is already renamed or deleted before the listener hears of it.
		super.onDownloadFinished(result);
		listener.onTaskFinished(result,taskId);
	}
	
	
}
