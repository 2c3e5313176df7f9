/*
 * Helpers the tests call in order. freshProcess resets statics and the save folder, serve
 * optionally answers the app's update requests from a folder, and launch builds the activity for a
 * chosen GLES version. Then idleUntil or updateCheckFailed pumps the main looper until background
 * work shows its result. The server is static, so each serve replaces the one before and repoints
 * the proxy.
 */
package com.mireto.linkup;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import com.download.DownloadConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import server.FileServer;

/**
 * The game's start (mvn -q test -Dtest=Phone): Robolectric launches linkup as a phone with OpenGL ES 2 would,
 * the update server's stand-in serving stubs/update (or the folder in -Dserve) on this machine,
 * and prints the app's log and the update dialog's text. The tests launch it the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone{
	/** Where the app saves its downloads on this machine's disk; the tests remove it. */
	static final File SAVED = new File(DownloadConfig.savePath);
	/**
	 * Kept so the next serve can stop this server before the proxy port changes.
	 */
	static HttpServer server;

	/** The update server's stand-in serves folder; the JVM's http proxy points the code's URL at it. */
	static void serve(File folder) throws IOException{
		if(server != null){
			server.stop(0);
		}
		// Port 0 lets the system choose a free port, which is read back below for the proxy.
		server = FileServer.start(folder, 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Sets back what a new process starts with: Robolectric keeps the app's static fields from the test before. */
	static void freshProcess(){
		linkup.isDownloading = false;
		delete(SAVED);
	}

	/**
	 * glEsVersion uses the ConfigurationInfo packing, with the major version in the high 16 bits,
	 * so 0x20000 is 2.0. It is set before any lifecycle call so that the activity's check sees it.
	 */
	static ActivityController<linkup> launch(int glEsVersion){
		ActivityController<linkup> controller = Robolectric.buildActivity(linkup.class);
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = glEsVersion;
		shadowOf((ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
		return controller;
	}

	/** Runs the main looper until done holds, for at most ten seconds. */
	static boolean idleUntil(BooleanSupplier done) throws InterruptedException{
		// The deadline is checked between polls, so a condition that never holds returns false
		// instead of hanging.
		long end = System.currentTimeMillis()+10000;
		while(!done.getAsBoolean()){
			if(System.currentTimeMillis() > end){
				return false;
			}
			// The sleep gives background threads time to post, and idle then runs what they
			// posted.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return true;
	}

	static void delete(File file){
		// listFiles gives null for a plain or missing file, which ends the recursion; a missing
		// root is a no-op.
		File[] children = file.listFiles();
		for(int i = 0; children != null && i < children.length; i++){
			delete(children[i]);
		}
		file.delete();
	}

	static boolean logged(String tag, String msg){
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg));
	}

	/** Waits until the update check logs that the version JSON could not be had. */
	static boolean updateCheckFailed() throws InterruptedException{
		return idleUntil(() -> logged("DownloadJson", "json download failed"));
	}

	@Test
	public void start() throws Exception{
		ShadowLog.stream = System.out;
		serve(new File(System.getProperty("serve", "stubs/update")));
		launch(0x20000).setup();
		if(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null)){
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("dialog: "+shadowOf(dialog).getTitle()+" / "+shadowOf(dialog).getMessage());
		}
	}
}
