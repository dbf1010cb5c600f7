/*
 * Checks the update offer the login screen makes when the test server reports a newer app version.
 * noApk clears the downloaded file and the later flag and marks the welcome pages as seen, so
 * login goes straight to the check. offered logs in, waits for the alert and keeps the login
 * activity, so the install intent can be read from it. The tests accept the update and follow the
 * download to the install intent, decline it, or accept it after the server has dropped the file.
 */
package com.valrino.fitness.upadte;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.valrino.fitness.ServerTest;
import com.valrino.fitness.activity.LoginActivity;
import com.valrino.fitness.activity.LoginActivityTest;
import com.valrino.fitness.common.CommonData;
import com.valrino.fitness.utils.CommonUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdateServerTest extends ServerTest {

	/**
	 * Where the download is written; it is deleted before each test, so an old file cannot satisfy
	 * the checks.
	 */
	static final File APK = new File("/data/data/com.valrino.fitness.activity/files/fitness.apk");

	@Before
	public void noApk() {
		CommonData.IS_UPDATE_LATER = false;
		APK.delete();
		// Marks the welcome pages as seen, so login does not open them first.
		CommonUtils.addToSharedPreferences(RuntimeEnvironment.getApplication(), "newOrOld", "true");
	}

	private LoginActivity login;

	/** The update dialog that the login screen shows for a newer server version. */
	private AlertDialog offered() {
		login = LoginActivityTest.login();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本是否更新？", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	// a newer version shows the dialog; "update now" downloads the APK with progress and fires the install intent
	@Test
	public void updateNowInstalls() throws Exception {
		byte[] apk = new byte[4000];
		for (int i = 0; i < apk.length; i++) {
			// The bytes vary with i and wrap past 255, so a partial or shifted copy does not
			// compare equal.
			apk[i] = (byte) (i * 7);
		}
		server.setApp(2, "1.1", apk);
		offered().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the click's work run, so the progress dialog shows.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// The download runs off the main thread; this waits for the install intent.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent install = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// Progress counts bytes, so it reaches 4000 at the end.
		assertEquals(4000, ((ProgressDialog) progress).getProgress());
		assertFalse(progress.isShowing());
	}

	// "later" sets IS_UPDATE_LATER and closes the dialog; a download that fails shows the error toast and installs nothing
	@Test
	public void laterAndFailedDownload() {
		// No file for this version; only the later button is pressed here.
		server.setApp(2, "1.1", null);
		AlertDialog dialog = offered();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(CommonData.IS_UPDATE_LATER);
		assertFalse(dialog.isShowing());

		// Cleared so the next login offers the update again.
		CommonData.IS_UPDATE_LATER = false;
		dialog = offered();
		// The server moves to version 3 with no file, so the version just offered cannot be
		// fetched.
		server.setApp(3, "1.2", null); // the offered APK is gone
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitUntil(() -> "囧".equals(ShadowToast.getTextOfLatestToast()));
		// No partial file is left behind.
		assertFalse(APK.exists());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
