/*
 * Positive-button handler for the update dialog. It builds an ongoing progress notification and
 * stores it and the derived APK path on the activity. It then starts a NotificationDownloadTask
 * that reports back to the activity as task 1. The activity's notificationManager must already be
 * set, as checkUpdate does.
 */
package com.mireto.linkup;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RemoteViews;

import com.download.DownloadConfig;
import com.download.NotificationDownloadTask;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateClickListener implements DialogInterface.OnClickListener{
	final linkup activity;
	final JSONObject gameInfo;

	UpdateClickListener(linkup activity,JSONObject gameInfo){
		this.activity = activity;
		this.gameInfo = gameInfo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// A missing url key throws JSONException, which is caught, so no download starts.
			String url = gameInfo.getString("url");
			NotificationDownloadTask task = new NotificationDownloadTask(activity,1);
			Notification nf = activity.notification = new Notification();
			nf.tickerText="游戏更新...";
			nf.icon=R.drawable.icon;
			RemoteViews view = new RemoteViews(activity.getPackageName(),R.layout.notification);
			nf.contentView=view;
			//当我们点击通知时显示的内容
			PendingIntent pendingIntent=PendingIntent.getActivity(activity, 100, new Intent(activity.getIntent()), 0);
			nf.contentIntent=pendingIntent;
			// Ongoing plus no-clear keeps the progress entry on screen until onTaskFinished
			// cancels it.
			nf.flags=Notification.FLAG_ONGOING_EVENT|Notification.FLAG_NO_CLEAR;
			task.setNotification(nf);
			task.setNotificationManager(activity.notificationManager);
			task.setRemoteViews(view);
			
			// lastIndexOf keeps the leading slash, so a URL ending in /game.apk yields /game.apk,
			// which joins the save directory with one separator.
			String fileName = url.substring(url.lastIndexOf("/"));
			activity.apkPath = DownloadConfig.savePath+fileName;
			task.execute(url,activity.apkPath);
			// Set so checkUpdate skips new version checks while this download runs.
			linkup.isDownloading = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
