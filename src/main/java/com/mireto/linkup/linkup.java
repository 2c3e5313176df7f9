/*
 * Game activity that hosts the native renderer in a GL ES 2 surface and runs a self-update flow on
 * start. onCreate triggers checkUpdate, whose JsonDownloadTask saves a version file. On success,
 * UpdateFinishListener calls showUpdateDialog, which compares the file's version with the
 * installed versionCode. It then either offers an update or may post a notification linking to
 * gamehallUrl. Accepting the update runs a NotificationDownloadTask through UpdateClickListener,
 * which fills notification and apkPath. onTaskFinished then clears isDownloading, removes the
 * progress notification and, on success, posts an install notification.
 */
package com.mireto.linkup;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.stats.agent.StatsAgent;
import com.download.DownloadProgressListener;
import com.download.JsonDownloadTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONException;
import org.json.JSONObject;

public class linkup extends Cocos2dxActivity implements DownloadProgressListener{
	
	static {
        // The native library is loaded once, when the class is initialised, before any instance
        // renders.
        System.loadLibrary("game");
    }
    private Cocos2dxGLSurfaceView glSurfaceView;
	/**
	 * Static, so it outlives a single activity instance; it is true from the start of the APK
	 * download until onTaskFinished.
	 */
	public static boolean isDownloading = false;
	
	Notification notification;
	String apkPath;
	
	//定义存储通知管理器：   
	NotificationManager notificationManager;
	/**
	 * Separate ids let the progress entry be cancelled without touching the install entry.
	 */
	public static int NOTIFICATION_ID_DOWNLOAD = 0;
	public static int NOTIFICATION_ID_INSTALL = 1;
	
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        StatsAgent.init(this,"00001",getPackageName(),1);
        // Without GL ES 2 the activity finishes instead of building views, yet checkUpdate below
        // still runs in both branches.
        if(supportsGles2()){
        	super.setPackageName(getApplication().getPackageName());
	        ViewGroup.LayoutParams framelayout_params =
	            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
	            ViewGroup.LayoutParams.FILL_PARENT);
	        FrameLayout framelayout = new FrameLayout(this);
	        framelayout.setLayoutParams(framelayout_params);
	
	        ViewGroup.LayoutParams edittext_layout_params =
	            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
	            ViewGroup.LayoutParams.WRAP_CONTENT);
	        Cocos2dxEditText edittext = new Cocos2dxEditText(this);
	        edittext.setLayoutParams(edittext_layout_params);
	
	        framelayout.addView(edittext);
	
	        glSurfaceView = new Cocos2dxGLSurfaceView(this);
	        framelayout.addView(glSurfaceView);
	         
	        // Requests an ES 2 context, matching the supportsGles2 check.
	        glSurfaceView.setEGLContextClientVersion(2);
	        glSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
	        glSurfaceView.setTextField(edittext);

	        setContentView(framelayout);
        }else{
        	Log.d("activity", "don't support gles2.0");
        	finish();
        }
        checkUpdate();
    }
	
    private void checkUpdate(){
		Log.e("__", "__checkUpdate");
		// Skips the whole check, including the notificationManager setup, while an APK download is
		// running.
		if(isDownloading){
			return;
		}
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		JsonDownloadTask task = new JsonDownloadTask();
		task.setCallback(new UpdateFinishListener(this));
		String downloadPath = "http://down.funbox.example/mobile/json/version/com_mireto_linkup_version.json";
		String savePath = "/mnt/sdcard/FunboxDownload/version/com_mireto_linkup_version.json";
		// The version file lands where showUpdateDialog later reads it, so the two paths must stay
		// equal.
		task.execute(downloadPath,savePath);
	}
    
    final void showUpdateDialog(){
    	try {
			Scanner s = new Scanner(new File("/mnt/sdcard/FunboxDownload/version/com_mireto_linkup_version.json"));
			StringBuilder sb = new StringBuilder();
			// Lines are joined without separators, which is enough for parsing JSON.
			while(s.hasNextLine()){
				sb.append(s.nextLine());
			}
			s.close();
			String json = sb.toString();
			int curVersion = getVersionCode();
			JSONObject gameInfo = new JSONObject(json);
			// A version equal to or below the installed versionCode leads to the else branch.
			if(gameInfo.getInt("version")>curVersion){
				new AlertDialog.Builder(this)
				.setTitle("注意")
				.setMessage("此游戏有新版本，是否更新？")
				.setPositiveButton("是",new UpdateClickListener(this,gameInfo))
				.setNegativeButton("否",new CancelClickListener(this))
				.show();    		
	    	}else{
	    		//如果游戏是最新版本的，判断是否安装了游戏大厅，没有安装并且updateGameHall为true的情况下下载游戏大厅
	    		if(!isGameHallInstalled() && gameInfo.getBoolean("updateGamehall")){
	    			 // Reached only when the app is current, the other package is missing and
	    			 // updateGamehall is true; a missing key throws JSONException, which ends the
	    			 // method quietly.
	    			 NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						long when = System.currentTimeMillis();
					    Notification gameHallNotification = new Notification(R.drawable.gamehall, "Funbox游戏大厅", when);
					    gameHallNotification.defaults |= Notification.DEFAULT_SOUND;//设置通知后使声音提示
						// Auto-cancel removes the entry when it is tapped, while no-clear keeps it
						// through clear-all.
						gameHallNotification.flags |= Notification.FLAG_AUTO_CANCEL;
						gameHallNotification.flags |= Notification.FLAG_NO_CLEAR;
						Context context = getApplicationContext();
						Uri uri = Uri.parse(gameInfo.getString("gamehallUrl"));
						Intent intent = new Intent(Intent.ACTION_VIEW,uri); 
						PendingIntent pendingIntent = PendingIntent.getActivity(this,0, intent,0);
						gameHallNotification.setLatestEventInfo(context, "Funbox游戏大厅", "给你最简单的快乐", pendingIntent);
					    nm.notify(1,gameHallNotification);
	    		}
	    	}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Asks PackageManager for the package; only NameNotFoundException counts as not installed.
     */
    private boolean isGameHallInstalled(){
    	try {
			getPackageManager().getPackageInfo(
					"com.mireto.gamehall", 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
    }
    
    /**
     * Falls back to 1 when the app's own package info can't be found.
     */
    private int getVersionCode() {
	    PackageManager manager = this.getPackageManager();
	    int code = 1;
	    PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return code;
		}
	    try{
	    	code = info.versionCode;
	    }catch(NumberFormatException e){
	    }
	    return code;
    }
    
    private boolean supportsGles2(){
		ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = activityManager.getDeviceConfigurationInfo();
	    // reqGlEsVersion holds the major version in the high 16 bits and the minor version in the
	    // low 16 bits, so 0x20000 is 2.0, and later versions such as 0x30000 also pass.
	    if(info.reqGlEsVersion >= 0x20000) //0x20000代表OPEN ES/2
	    	return true;
	    else
	    	return false;
    }

	@Override
	public void onTaskFinished(Boolean result,int taskId) {
		// Cleared first so a later checkUpdate can run again.
		isDownloading = false;
		notificationManager.cancel(NOTIFICATION_ID_DOWNLOAD);
		if(result){
			
			//设置自动影藏通知显示内容
			Notification nfInstall = new Notification(R.drawable.icon,"下载完成",System.currentTimeMillis());
			nfInstall.flags=Notification.FLAG_AUTO_CANCEL;
			// Opens the file at apkPath, set by UpdateClickListener before the task started, with
			// the package-archive type, so tapping the notification hands the APK to the
			// installer.
			Intent intent = new Intent(Intent.ACTION_VIEW);    
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");    
			nfInstall.setLatestEventInfo(this,"安装提示", "点击安装",PendingIntent.getActivity(this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			notificationManager.notify(NOTIFICATION_ID_INSTALL, nfInstall);
		}
	}

	/**
	 * Pause and resume forward to the GL view and to StatsAgent, so rendering and stats sessions
	 * follow the activity lifecycle.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		glSurfaceView.onPause();
		StatsAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		glSurfaceView.onResume();
		StatsAgent.onResume(this);
	}
	
}
