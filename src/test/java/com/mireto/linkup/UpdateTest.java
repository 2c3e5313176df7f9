/*
 * Drives linkup's update flow against files written into a temporary folder that Phone.serve
 * answers from. Outcomes are read from the save folder, the latest AlertDialog and the shadow
 * NotificationManager. A file not written there gets a 404, which is how the failure cases arise.
 * Dialogs, notifications and statics outlast a launch within a test, so tests that launch twice
 * clear them in between.
 */
package com.mireto.linkup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest{
	static final File JSON = new File(Phone.SAVED, "version/com_mireto_linkup_version.json");
	static final String HALL_URL = "http://down.funbox.example/hall/gamehall.apk";

	@Rule
	public TemporaryFolder served = new TemporaryFolder();

	@Before
	public void setUp() throws Exception{
		Phone.freshProcess();
		Phone.serve(served.getRoot());
	}

	@After
	public void tearDown(){
		Phone.delete(Phone.SAVED);
	}

	/**
	 * Writes UTF-8 content under the served folder, creating its parents, and returns the bytes so
	 * downloads can be compared exactly.
	 */
	private byte[] serve(String path, String content) throws Exception{
		File file = new File(served.getRoot(), path);
		file.getParentFile().mkdirs();
		byte[] bytes = content.getBytes("UTF-8");
		Files.write(file.toPath(), bytes);
		return bytes;
	}

	/**
	 * Builds the served version JSON; the tests expect version 2 to be offered as newer and
	 * version 1 not to be.
	 */
	private byte[] serveVersion(int version, boolean updateGamehall) throws Exception{
		return serve("mobile/json/version/com_mireto_linkup_version.json", "{\"version\":"+version
				+",\"url\":\"http://down.funbox.example/apk/linkup.apk\",\"updateGamehall\":"+updateGamehall
				+",\"gamehallUrl\":\""+HALL_URL+"\"}");
	}

	private static linkup launch(){
		return Phone.launch(0x20000).setup().get();
	}

	private static NotificationManager notificationManager(){
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static ShadowNotificationManager notifications(){
		return shadowOf(notificationManager());
	}

	private static AlertDialog offered() throws Exception{
		assertTrue(Phone.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Waits for the install notification and returns the intent its content PendingIntent holds.
	 */
	private static Intent installOffered() throws Exception{
		assertTrue(Phone.idleUntil(() -> notifications().getNotification(linkup.NOTIFICATION_ID_INSTALL) != null));
		return intentOf(notifications().getNotification(linkup.NOTIFICATION_ID_INSTALL));
	}

	private static void click(AlertDialog dialog, int which){
		dialog.getButton(which).performClick();
		// Idling runs what the click posted to the main looper before the caller checks its
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent intentOf(Notification notification){
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void checkSavesTheVersionJsonUnlessDownloading() throws Exception{
		byte[] json = serveVersion(1, false);
		launch();
		// The check runs off the main thread, so the file is polled for; no .part temp file may
		// remain beside it.
		assertTrue(Phone.idleUntil(JSON::exists));
		assertArrayEquals(json, Files.readAllBytes(JSON.toPath()));
		assertFalse(new File(JSON.getPath()+".part").exists());

		Phone.delete(Phone.SAVED);
		ShadowLog.clear();
		// With isDownloading set, a new launch must skip the check: no start log and no saved
		// JSON.
		linkup.isDownloading = true;
		launch();
		assertFalse(Phone.logged("DownloadJson", "start download json file"));
		assertFalse(JSON.exists());
	}

	@Test
	public void newerVersionIsOfferedAndNoClosesTheOffer() throws Exception{
		serveVersion(2, false);
		launch();
		AlertDialog dialog = offered();
		assertEquals("注意", shadowOf(dialog).getTitle());
		assertEquals("此游戏有新版本，是否更新？", shadowOf(dialog).getMessage());

		// The negative button must only dismiss, leaving no download flag and no notification.
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(linkup.isDownloading);
		assertEquals(0, notifications().size());
	}

	@Test
	public void yesDownloadsTheApkWithProgressThenOffersItsInstall() throws Exception{
		serveVersion(2, false);
		byte[] apk = serve("apk/linkup.apk", "the new linkup");
		linkup activity = launch();
		click(offered(), AlertDialog.BUTTON_POSITIVE);
		Intent install = installOffered();

		File saved = new File(Phone.SAVED, "linkup.apk");
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		assertFalse(linkup.isDownloading);
		assertNull(notifications().getNotification(linkup.NOTIFICATION_ID_DOWNLOAD));
		assertEquals("游戏更新...", activity.notification.tickerText);
		// The download notification is gone, but the activity's notification field keeps its last
		// state; inflating its remote view reads the final bar and text.
		View progress = activity.notification.contentView.apply(activity, null);
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.nf_progress)).getProgress());
		assertEquals("进度100%", ((TextView) progress.findViewById(R.id.nf_text)).getText().toString());

		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(saved), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// Second round with the apk already saved. Clearing notifications and dialogs makes the
		// waits see only new ones, and the saved file must be offered for install again.
		notificationManager().cancelAll();
		ShadowAlertDialog.reset();
		launch();
		click(offered(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Uri.fromFile(saved), installOffered().getData());
	}

	@Test
	public void failedDownloadsLeaveNoFileDialogOrInstallOffer() throws Exception{
		// Nothing is served yet, so the JSON request gets a 404, and no file, temp file or dialog
		// may be left.
		launch();
		assertTrue(Phone.updateCheckFailed());
		assertFalse(JSON.exists());
		assertFalse(new File(JSON.getPath()+".part").exists());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		serveVersion(2, false);
		launch();
		click(offered(), AlertDialog.BUTTON_POSITIVE);
		// The apk is not served, so its download fails. Waiting for the AsyncTask pool to have no
		// active thread, then idling once more, lets the task's last callbacks run before the
		// checks.
		assertTrue(Phone.idleUntil(() -> Phone.logged("downloadFile", "download file failed, delete the temp file")
				&& ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(Phone.SAVED, "linkup.apk").exists());
		assertFalse(new File(Phone.SAVED, "linkup.apk.part").exists());
		assertNull(notifications().getNotification(linkup.NOTIFICATION_ID_INSTALL));
		assertFalse(linkup.isDownloading);
	}

	/**
	 * Starts over, launches, waits for the JSON and returns the intent of notification 1, or null
	 * when none was posted; a current version must bring no dialog.
	 */
	private Intent gameHallOffer() throws Exception{
		Phone.delete(Phone.SAVED);
		notificationManager().cancelAll();
		launch();
		assertTrue(Phone.idleUntil(JSON::exists));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Notification offer = notifications().getNotification(1);
		return offer == null ? null : intentOf(offer);
	}

	@Test
	public void currentVersionOffersTheGameHallOnlyWhenMissingAndWanted() throws Exception{
		serveVersion(1, true);
		Intent offer = gameHallOffer();
		assertEquals(Intent.ACTION_VIEW, offer.getAction());
		assertEquals(Uri.parse(HALL_URL), offer.getData());

		// A package of that name in the shadow PackageManager must suppress the offer; after its
		// removal, a false updateGamehall must suppress it too.
		PackageInfo hall = new PackageInfo();
		hall.packageName = "com.mireto.gamehall";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(hall);
		assertNull(gameHallOffer());

		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(hall.packageName);
		serveVersion(1, false);
		assertNull(gameHallOffer());
	}
}
