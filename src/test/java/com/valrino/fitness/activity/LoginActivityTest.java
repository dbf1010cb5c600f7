/*
 * Tests LoginActivity from startup to role choice against the inherited server. loggedOut clears
 * the static login state before each test, because login() builds a fresh screen that logs in by
 * itself when the network is up. Tests then wait for CommonRequestData.isLogin and the loading
 * dialog. A role tap opens the category screen, or goes home when a level is stored for that role,
 * and the server is polled until it has recorded the role.
 */
package com.valrino.fitness.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;

import com.valrino.fitness.ServerTest;
import com.valrino.fitness.common.CommonData;
import com.valrino.fitness.database.dao.TipDao;
import com.valrino.fitness.database.dao.UserCourseLevelDao;
import com.valrino.fitness.entity.FitnessLevel;
import com.valrino.fitness.entity.FitnessStage;
import com.valrino.fitness.server.CommonRequestData;
import com.valrino.fitness.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class LoginActivityTest extends ServerTest {

	@Before
	public void loggedOut() {
		// These fields are static and survive between tests; IS_UPDATE_LATER is reset too, so each
		// login starts from the same state.
		CommonRequestData.isLogin = false;
		CommonRequestData.setUSER_ID("");
		CommonRequestData.setUserToken(null);
		CommonData.IS_UPDATE_LATER = false;
	}

	/** The login screen as the splash starts it (action android.action.main.sc). */
	public static LoginActivity login() {
		Intent intent = new Intent().setPackage("com.valrino.fitness.activity").setAction("android.action.main.sc");
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	static String asset(String name) {
		try (java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
			// Reads a whole asset as UTF-8 text. A missing asset fails the test through the
			// RuntimeException.
			return new String(in.readAllBytes(), "UTF-8");
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	static String started(LoginActivity login) {
		return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
	}

	// login stores user id and token, tips are copied, a role is registered and opens categories or home; Back exits
	@Test
	public void loginChooseRoleAndExit() {
		Context app = RuntimeEnvironment.getApplication();
		CommonUtils.addToSharedPreferences(app, "newOrOld", "true");
		LoginActivity login = login();
		waitUntil(() -> CommonRequestData.isLogin);
		String userId = CommonRequestData.getUSER_ID();
		// The stored user id must be the one the server assigned to this device's TV id.
		assertEquals(String.valueOf(server.userFor(CommonRequestData.getTV_ID(login))), userId);
		// Robolectric, like a current device, has no serial and the placeholder MAC: the box's own id is sent
		assertEquals(ANDROID_ID, CommonRequestData.getTV_ID(login));
		String token = CommonRequestData.getUserToken();
		assertNotNull(token);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		for (String type : new String[] { "Health", "Diet", "LoseWeight" }) {
			String tip = new TipDao(app).queryTipByType(type).getContent();
			// The file gets a leading newline and the tip is wrapped in newlines, so the tip must
			// match one whole line. A tip on the file's last line is only found if the file ends
			// with a newline.
			assertTrue(type, tip.length() > 0 && ("\n" + asset(type + ".txt")).indexOf("\n" + tip + "\n") >= 0);
		}

		login.findViewById(R.id.login_role2).performClick();
		assertEquals(CourseCategoryActivity.class.getName(), started(login));
		// Login finishes itself when it hands over to the next screen.
		assertTrue(login.isFinishing());
		waitUntil(() -> server.hasRole(Integer.parseInt(userId), "slim"));

		// a role with a stored level goes home
		FitnessStage stage = new FitnessStage();
		stage.setPlanId("1");
		FitnessLevel level = new FitnessLevel();
		level.setRoleId("beauty");
		level.setFstage(stage);
		new UserCourseLevelDao(app).insertCourseLevel(level);
		login = login();
		login.findViewById(R.id.login_role4).performClick();
		assertEquals(HomeActivity.class.getName(), started(login));
		waitUntil(() -> server.hasRole(Integer.parseInt(userId), "beauty"));
		assertEquals(token, CommonRequestData.getUserToken());

		login = login();
		// Back is handled on key down and returns true. Finishing may come later, hence the wait,
		// and the login flag ends up cleared.
		assertTrue(login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		waitUntil(login::isFinishing);
		assertFalse(CommonRequestData.isLogin);
	}

	// no network opens the error screen without a login; the storage decides paths and camera
	@Test
	public void startupChecks() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity login = login();
		// the welcome pages are started first
		assertEquals(ErrorActivity.class.getName(), started(login));
		assertEquals(WelcomeActivity.class.getName(), started(login));
		// Without mounted external storage, downloads go to the app's internal files directory and
		// HAS_CAMERA is false.
		assertEquals("/data/data/com.valrino.fitness.activity/files/", CommonData.RES_PATH_DOWNLOAD);
		assertFalse(CommonData.HAS_CAMERA);
		// With the external storage mounted, opening login again moves the download path to
		// /sdcard/fitness/ and turns HAS_CAMERA on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login();
		assertEquals("/sdcard/fitness/", CommonData.RES_PATH_DOWNLOAD);
		assertTrue(CommonData.HAS_CAMERA);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The network is still off, so no login happened.
		assertFalse(CommonRequestData.isLogin);
	}
}
