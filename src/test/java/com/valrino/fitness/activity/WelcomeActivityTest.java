/*
 * Checks the first-run welcome pages reached from the login screen. DPAD right and left move
 * through four pages, staying between 0 and 3. Only Enter on the last page opens login and records
 * that the pages were seen. press sends a key down and then a key up, so a handler on either edge
 * sees it.
 */
package com.valrino.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ViewFlipper;

import com.valrino.fitness.ServerTest;
import com.valrino.fitness.utils.CommonUtils;

import org.junit.Test;

public class WelcomeActivityTest extends ServerTest {

	static void press(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	// first run opens the welcome pages; right/left flip them, Enter on the last opens login
	@Test
	public void flipsPagesThenOpensLogin() {
		WelcomeActivity welcome = next(LoginActivityTest.login(), WelcomeActivity.class);
		ViewFlipper flipper = (ViewFlipper) welcome.findViewById(R.id.welcome_flipper);
		assertTrue(texts(welcome).contains("欢迎使用"));
		press(welcome, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(welcome, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(welcome, KeyEvent.KEYCODE_DPAD_LEFT);
		// Right, right, left from page 0 ends on page 1.
		assertEquals(1, flipper.getDisplayedChild());
		press(welcome, KeyEvent.KEYCODE_DPAD_RIGHT);
		// Page 3, the last one.
		press(welcome, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(texts(welcome).contains("按确定键开始"));
		press(welcome, KeyEvent.KEYCODE_ENTER);
		Intent it = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		// the pages are shown once
		assertEquals("true", CommonUtils.getValueOfSharedPreferences(welcome, "newOrOld", "false"));
		// A second login opens nothing, so the welcome pages are not shown again.
		assertNull(shadowOf(LoginActivityTest.login()).getNextStartedActivity());
	}

	// the page index stays within the four pages; Enter before the last page does nothing
	@Test
	public void pageBounds() {
		WelcomeActivity welcome = next(LoginActivityTest.login(), WelcomeActivity.class);
		ViewFlipper flipper = (ViewFlipper) welcome.findViewById(R.id.welcome_flipper);
		press(welcome, KeyEvent.KEYCODE_DPAD_LEFT);
		// Left on page 0 stays there.
		assertEquals(0, flipper.getDisplayedChild());
		press(welcome, KeyEvent.KEYCODE_ENTER);
		assertNull(shadowOf(welcome).getNextStartedActivity());
		for (int i = 0; i < 6; i++) {
			press(welcome, KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		// Six presses of right stop at the last page, 3.
		assertEquals(3, flipper.getDisplayedChild());
		press(welcome, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(2, flipper.getDisplayedChild());
		// Enter on page 2 is not enough.
		press(welcome, KeyEvent.KEYCODE_ENTER);
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}
}
