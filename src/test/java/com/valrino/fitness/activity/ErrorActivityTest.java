/*
 * Drives ErrorActivity through Robolectric. One test reaches it the way the login screen does when
 * the device has no active network; the other builds it directly with a type extra. Both read the
 * visible text through the inherited texts helper and check which screen, if any, each button
 * starts and whether the activity finishes.
 */
package com.valrino.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.valrino.fitness.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ErrorActivityTest extends ServerTest {

	/**
	 * The message expected when the intent carries no type extra or an empty one. It is matched as
	 * a substring of all the texts shown.
	 */
	static final String NO_NETWORK = "网络连接失败，请检查网络后重试";

	// without a network login opens the error screen, which outlives a configuration change; retry goes back to login, and the process lives on
	@Test
	public void retryOpensLogin() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports no connection, so the login screen takes
		// its offline path.
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent e = shadowOf(LoginActivityTest.login()).getNextStartedActivity();
		assertEquals(ErrorActivity.class.getName(), e.getComponent().getClassName());
		// recreate() tears the activity down and builds it again from the same intent, as a
		// configuration change does, so the message must survive that.
		ActivityController<ErrorActivity> c = Robolectric.buildActivity(ErrorActivity.class, e).setup().recreate();
		ErrorActivity error = c.get();
		assertTrue(texts(error).contains(NO_NETWORK));
		error.findViewById(R.id.error_retry).performClick();
		Intent it = shadowOf(error).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
		assertTrue(error.isFinishing());
		c.pause().stop().destroy(); // an exit here would end this test's JVM
	}

	// a "type" extra replaces the text, an empty one keeps it; back closes the screen
	@Test
	public void typeTextAndBack() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorActivity.class).putExtra("type", "服务器无响应");
		ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
		assertTrue(texts(error).contains("服务器无响应"));
		assertFalse(texts(error).contains(NO_NETWORK));
		error.findViewById(R.id.error_back).performClick();
		assertTrue(error.isFinishing());
		assertEquals(null, shadowOf(error).getNextStartedActivity());
		// The same intent is reused with an empty type, which must fall back to the default
		// message rather than show nothing.
		intent.putExtra("type", "");
		error = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
		assertTrue(texts(error).contains(NO_NETWORK));
	}
}
