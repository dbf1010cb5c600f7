/*
 * Drives SplashActivity under Robolectric against the StubServer from ServerTest, through the
 * launch steps: reading config, the update check, unpacking the resource pack and handing over to
 * login. Update tests first shape the server's answer (setApp, setBrokenApk, holdApk and the
 * like), then steer the update dialog with key presses sent straight to onKeyDown. Background work
 * is awaited through waitUntil on fields the activity exposes, such as remoteVersion, skipEnabled
 * and currentView. Every test starts with no sres folder and no ptgame folder on external storage,
 * so nothing unpacked or downloaded by an earlier test is reused.
 */
package com.android.asm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.KeyEvent;

import com.android.asm.update.CommonData2;
import com.android.asm.update.SegmentedDownloader;
import com.valrino.fitness.ServerTest;
import com.valrino.fitness.activity.LoginActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

public class SplashActivityTest extends ServerTest {

	/**
	 * The folder where the tests expect the resource pack to be unpacked; clean wipes it, so every
	 * test sees a first start.
	 */
	static final File SRES = new File("/data/data/com.valrino.fitness.activity/sres");

	@Before
	public void clean() throws Exception {
		// External storage is reported as mounted for every test; the ptgame folder deleted next
		// lives there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		delete(SRES);
		delete(new File(Environment.getExternalStorageDirectory(), "ptgame"));
	}

	static void press(SplashActivity a, int keyCode) {
		// Calls onKeyDown directly instead of dispatching, so focus and the view tree play no
		// part; only ACTION_DOWN is sent.
		a.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	// the launcher reads sres/config, spins the logo and asks the update server
	@Test
	public void launcherReadsConfigAndChecksForUpdate() {
		// Only create() at first: the checks made before start, resume and visible show what
		// onCreate alone sets up.
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).create();
		SplashActivity a = c.get();
		assertEquals("tv", CommonData2.variant);
		assertEquals("Valrino健身", CommonData2.gameTitle);
		// Child 1 of rootLayout must be the logo, and it must already carry an animation.
		assertTrue(a.rootLayout.getChildAt(1) instanceof RotatingLogoView);
		assertNotNull(a.rootLayout.getChildAt(1).getAnimation()); // spinning while it asks
		c.start().resume().visible();
		// The server's version answer is "1", which is not newer, so no dialog is ever set as
		// currentView.
		waitUntil(() -> "1".equals(a.remoteVersion));
		assertEquals("1", a.remoteSdk);
		assertNull(a.currentView); // nothing newer: no update dialog
	}

	// no update, so the resource pack is unpacked (o/eg.p from its subfolder too), the splash shows and a key starts the app
	@Test
	public void resourcePackThenKeyStartsLogin() {
		// setup() runs the lifecycle through visible, so the update check and the unpacking start
		// with no further calls; skipEnabled marks the end.
		SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitUntil(() -> a.skipEnabled);
		// 1.p at the top level, o/eg.p in a subfolder and sign together show that the pack was
		// fully extracted, nested folders included.
		assertTrue(new File(SRES, "1.p").exists());
		assertTrue(new File(SRES, "o/eg.p").exists());
		assertTrue(new File(SRES, "sign").exists());
		assertNotNull(a.rootLayout.getBackground());
		press(a, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals("android.action.main.sc", started.getAction());
		// Resolving the implicit action through the package manager shows that LoginActivity
		// declares it in the manifest.
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0);
		assertEquals(LoginActivity.class.getName(), target.activityInfo.name);
		// The splash finishes itself after starting login.
		assertTrue(a.isFinishing());
	}

	// the "ptg" pack is a zip4j archive whose password comes from UrlBuilder.rotate
	@Test
	public void encryptedPackIsUnpacked() {
		// Set before the activity is built, so the very first pack request gets the encrypted
		// variant.
		server.setPackPtg(true);
		SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitUntil(() -> a.skipEnabled);
		assertTrue(new File(SRES, "o/eg.p").exists());
	}

	// a newer version is offered; Enter accepts, the APK downloads (its length header in lower case) into a folder
	// others cannot write, passes its MD5 and is installed
	@Test
	public void acceptedUpdateDownloadsAndInstalls() throws Exception {
		// Version 2 is newer than the installed one, so the update dialog is offered.
		server.setApp(2, "2.0", new byte[4399]); // not a multiple of 100: the progress must still reach 100%
		server.setLowerCaseLength(true); // header names are case-insensitive
		SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitUntil(() -> a.currentView instanceof UpdateDialogView);
		press(a, KeyEvent.KEYCODE_ENTER);
		// Checked right after the press, with no waiting: Enter switches to the progress view at
		// once.
		assertTrue(a.currentView instanceof DownloadProgressView);
		waitUntil(() -> a.isFinishing());
		File apk = new File(SplashActivity.downloadPath + SplashActivity.apkFileName);
		assertTrue(apk.exists());
		// The _tmp file that other tests place or expect must not outlive a finished download.
		assertFalse(new File(apk.getPath() + "_tmp").exists());
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(4399, Files.size(apk.toPath()));
		// Checks the folder rather than the file: others must not be able to write where the APK
		// waits to be installed.
		assertFalse(Files.getPosixFilePermissions(apk.toPath().getParent()).contains(PosixFilePermission.OTHERS_WRITE));
	}

	// a whole _tmp left by an earlier start is checked and installed
	@Test
	public void completeTmpFileIsCheckedAndInstalled() throws Exception {
		byte[] apk = new byte[4399];
		server.setApp(2, "2.0", apk);
		SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitUntil(() -> a.currentView instanceof UpdateDialogView);
		// The same bytes the server serves, written as _tmp after the dialog appears and before
		// Enter, so the download starts with a complete file already present.
		File tmp = new File(SplashActivity.downloadPath + SplashActivity.apkFileName + "_tmp");
		tmp.getParentFile().mkdirs();
		Files.write(tmp.toPath(), apk);
		press(a, KeyEvent.KEYCODE_ENTER);
		waitUntil(() -> a.isFinishing());
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
	}

	// a download whose MD5 does not match is deleted and reported
	@Test
	public void badMd5ShowsCheckError() {
		// null is passed for the bytes here; the failure comes from setBrokenApk.
		server.setApp(2, "2.0", null);
		server.setBrokenApk(true);
		SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitUntil(() -> a.currentView instanceof UpdateDialogView);
		press(a, KeyEvent.KEYCODE_ENTER);
		// The error is looked for as visible text anywhere in the window, through
		// ServerTest.texts.
		waitUntil(() -> ServerTest.texts(a).contains("文件校验错误"));
		assertFalse(new File(SplashActivity.downloadPath + SplashActivity.apkFileName + "_tmp").exists());
	}

	// rejecting the update goes on to the resource pack
	@Test
	public void rejectedUpdateGoesOnToResources() {
		server.setApp(2, "2.0", null);
		SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitUntil(() -> a.currentView instanceof UpdateDialogView);
		// Left then Enter is the reject path; Enter alone accepts, as in the tests above.
		press(a, KeyEvent.KEYCODE_DPAD_LEFT);
		press(a, KeyEvent.KEYCODE_ENTER);
		// The key press clears currentView at once, before any waiting.
		assertNull(a.currentView);
		waitUntil(() -> a.skipEnabled);
	}

	// a cancel while the download still asks for the APK's length goes on as a reject does, and nothing downloads behind it
	@Test
	public void cancelBeforeSegmentsGoesOnToResources() throws Exception {
		server.setApp(2, "2.0", null);
		SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitUntil(() -> a.currentView instanceof UpdateDialogView);
		// holdApk is turned on only once the dialog is up, so the version check before it was
		// still answered.
		server.holdApk(true);
		press(a, KeyEvent.KEYCODE_ENTER);
		waitUntil(server::apkHeld); // the length fetch waits at the server
		// The second Enter goes to the progress view and cancels while the request is still held.
		press(a, KeyEvent.KEYCODE_ENTER);
		assertNull(a.currentView);
		// Released after the cancel, so the held request completes and any downloader thread can
		// run to its end.
		server.holdApk(false);
		// Each SegmentedDownloader thread gets up to 20 s to end, and join returns at once for
		// threads already done, so the _tmp check below sees their final effect.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof SegmentedDownloader) {
				t.join(20000);
			}
		}
		assertFalse(new File(SplashActivity.downloadPath + SplashActivity.apkFileName + "_tmp").exists());
		waitUntil(() -> a.skipEnabled);
		press(a, KeyEvent.KEYCODE_DPAD_CENTER);
		// Queue order proves the point: the first started intent is the main one and the queue is
		// then empty, so no install intent was ever issued.
		assertEquals("android.action.main.sc", shadowOf(a).getNextStartedActivity().getAction()); // no install before it
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	// the progress panel shows one decimal of percent, KB below 1,024,000 bytes and MB above
	@Test
	public void progressShowsPercentAndSizes() {
		SplashActivity a = Robolectric.buildActivity(SplashActivity.class).create().get();
		// Built directly with null for the other two arguments; only updateProgress and the texts
		// it sets are tested.
		DownloadProgressView v = new DownloadProgressView(a, null, null);
		v.updateProgress(512, 2048);
		// 512 of 2048 is 25 percent; both sizes are below 1,024,000 bytes, so they show in KB.
		assertTrue(texts(v).contains("25.0%") && texts(v).contains("0.5KB/2.0KB"));
		v.updateProgress(2345678, 4000000);
		// 2345678 of 4000000 is 58.64 percent, shown with one decimal as 58.6; both sizes are
		// above 1,024,000 bytes, so MB is used.
		assertTrue(texts(v).contains("58.6%") && texts(v).contains("2.3MB/4.0MB"));
		assertFalse(texts(v).contains("下载完成"));
		// Only a call where the count equals the total brings up the finished text.
		v.updateProgress(4000000, 4000000);
		assertTrue(texts(v).contains("下载完成"));
	}
}
