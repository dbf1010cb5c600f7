package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

import stubserver.StubServer;

/**
 * Stand-in for the TV box that hosts the app (README's start command): Robolectric plays the
 * device. It starts the stand-in server, launches the manifest's launcher activity, follows every
 * activity the app starts (pressing OK when a screen waits for a key) and prints each screen it
 * reaches with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private static final int MAX_SCREENS = 4;

	@Test
	public void run() throws Exception {
		StubServer.start();
		ShadowView.setUseRealViewAnimations(true);
		// the box's own id, as every current device has one (Robolectric leaves it unset)
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a9c3b7d2468");
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// A real box keeps the app running; this host stops after four screens and, when a screen
		// starts nothing, presses OK once instead of waiting for a user.
		for (int screen = 0; screen < MAX_SCREENS && intent != null; screen++) {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			intent = waitForNext(activity, 100);
			print(activity);
			if (intent == null) {
				activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
				intent = waitForNext(activity, 30);
			}
		}
	}

	/** Runs the device for up to the given number of 100 ms steps, until the activity starts another. */
	private static Intent waitForNext(Activity activity, int steps) throws InterruptedException {
		for (int i = 0; i < steps; i++) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			// Each step moves the main looper clock 100 ms but real time only 50 ms, unlike a
			// device, where both match.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		return null;
	}

	private static void print(Activity activity) {
		System.out.println("=== " + activity.getClass().getSimpleName());
		printTexts(activity.getWindow().getDecorView());
	}

	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("    " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
