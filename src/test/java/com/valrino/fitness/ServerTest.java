/*
 * Base for Robolectric tests that talk to a StubServer set up fresh for each test. Its helpers let
 * the main looper run while app threads work, follow activity starts, wipe folders and read the
 * visible text of a screen. JUnit runs a superclass's @Before methods first, so a subclass's own
 * setup can already use server.
 */
package com.valrino.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

import stubserver.StubServer;

/** Base of the tests against the stand-in server: it answers, the main looper runs while the app's threads work. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	/**
	 * A fixed device id is written into Settings.Secure before each test, so code that reads it
	 * gets the same value every time.
	 */
	public static final String ANDROID_ID = "5e1f0a9c3b7d2468";

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		server.reset();
		// views animate only when drawn: an endless spinner must not keep the looper busy
		ShadowView.setUseRealViewAnimations(true);
		// a device's own id, as every current device has one (Robolectric leaves it unset)
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
	}

	/** Runs the main looper (and its clock) until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) {
		// A 20 s deadline, in nanoseconds; fail throws AssertionError, which ends both the loop
		// and the test.
		long end = System.nanoTime() + 20_000_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) {
				fail("timed out");
			}
			// Each round moves the looper's clock ahead 100 ms and runs whatever has come due, so
			// messages that app threads post, delayed ones included, are delivered.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				// The real sleep gives background threads time to make progress between rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The activity that {@code from} started next, built and shown as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		// Compares the explicit component, so an implicit intent fails here.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The started intent is taken off the queue, so a second call looks at the one after it.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Deletes a file, or a folder with all it holds. */
	public static void delete(File f) {
		// listFiles gives null for plain files and for missing paths, which ends the recursion; a
		// missing path is passed over without error.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/** The texts a user sees on the screen, joined by newlines. */
	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Skips INVISIBLE and GONE views and everything inside them.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add nothing; texts come depth-first, in child order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
