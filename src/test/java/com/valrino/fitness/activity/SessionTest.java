/*
 * Base for tests that need a logged-in power user. Before each test it sets the app's static paths
 * and flags as a first run without an SD card or camera would, clears the local course files, logs
 * in a server user and waits for the tips to be copied. The static helpers then follow the app's
 * own flow: they fetch categories and plans, store the chosen course in preferences, open the
 * steps screen and an exercise, and drive the countdown and the rest needle without waiting in
 * real time. Handlers made by noting run on the main looper, so each wait has to let that looper
 * run.
 */
package com.valrino.fitness.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.valrino.fitness.ServerTest;
import com.valrino.fitness.common.CommonData;
import com.valrino.fitness.database.dao.CourseDao;
import com.valrino.fitness.entity.FitnessCourse;
import com.valrino.fitness.manager.CateManager;
import com.valrino.fitness.manager.PlanManager;
import com.valrino.fitness.server.CommonRequestData;
import com.valrino.fitness.utils.CommonUtils;
import com.valrino.fitness.utils.CopyTips;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A logged-in "power" user without SD card or camera, courses and plans fetched as the app does. */
public abstract class SessionTest extends ServerTest {

	@Before
	public void login() {
		// as LoginActivity leaves them on a first run without an SD card, after login and the role choice
		CommonData.RES_PATH_CATE = CommonData.RES_PATH_CATE_LOC;
		CommonData.RES_PATH_COURSES = CommonData.RES_PATH_COURSES_LOC;
		CommonData.HAS_CAMERA = false;
		CommonData.IS_SERVICE_START = false;
		CommonData.IS_HOME_PRESSED = true;
		// Clears the local courses folder, so each test fetches and unpacks its course again.
		delete(new File(CommonData.RES_PATH_COURSES_LOC));
		// The user id comes from the test server for a fixed name.
		CommonRequestData.setUSER_ID(String.valueOf(server.userFor("tests-c")));
		CommonRequestData.setROLE_ID("power");
		pref("lastRole", "power");
		Set<Integer> copied = new HashSet<Integer>();
		// The tips are copied in the background; the handler notes what 1 when the copy is done,
		// and TimeRestTest later reads the tips from the database.
		new CopyTips(noting(copied), RuntimeEnvironment.getApplication()).start();
		waitUntil(() -> copied.contains(1));
	}

	/** A main-thread handler noting the {@code what} of each message. */
	static Handler noting(Set<Integer> whats) {
		return new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				whats.add(msg.what);
			}
		};
	}

	static void pref(String key, String value) {
		CommonUtils.addToSharedPreferences(RuntimeEnvironment.getApplication(), key, value);
	}

	/** Categories (CateManager) and plans (PlanManager) fetched, then the course chosen as CourseActivity stores it. */
	static FitnessCourse choose(int courseId) {
		// One set serves both requests: categories note 1 and plans note 2.
		Set<Integer> done = new HashSet<Integer>();
		new CateManager(RuntimeEnvironment.getApplication()).requestInfo(1, noting(done));
		waitUntil(() -> done.contains(1));
		new PlanManager(RuntimeEnvironment.getApplication()).requsetPlan(0, 2, noting(done));
		waitUntil(() -> done.contains(2));
		// The course row exists only after the two fetches above.
		FitnessCourse c = new CourseDao(RuntimeEnvironment.getApplication()).queryCourseById(courseId);
		pref("categoryid", String.valueOf(c.getCateId()));
		pref("courseIdSelected", String.valueOf(courseId));
		pref("courseNameSelected", c.getCourseName());
		return c;
	}

	/** StepAcitivity as PlanActivity's start button opens it (stage 1), once its tiles show. */
	static StepAcitivity steps(FitnessCourse c) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), StepAcitivity.class);
		it.putExtra("step", 1);
		it.putExtra("planId", c.getPlanId());
		it.putExtra("roleId", "power");
		it.putExtra("courseName", c.getCourseName());
		it.putExtra("courseId", c.getId());
		StepAcitivity a = Robolectric.buildActivity(StepAcitivity.class, it).setup().get();
		// The course is fetched and unpacked asynchronously, so the tiles show only once that
		// ends.
		waitUntil(() -> a.findViewById(R.id.step_iv01).isShown());
		return a;
	}

	/** The exercise that tile {@code tile} of the course's steps screen opens. */
	static ExerciseNoActivity exercise(int courseId, int tile) {
		StepAcitivity a = steps(choose(courseId));
		// Tiles are numbered 1 to 4; any other number throws on the array index.
		a.findViewById(new int[] {R.id.step_iv01, R.id.step_iv02, R.id.step_iv03, R.id.step_iv04}[tile - 1]).performClick();
		return next(a, ExerciseNoActivity.class);
	}

	/** The exercise counted down to 0, then the rest it opens ended by its needle; the exercise that follows. */
	static ExerciseNoActivity restAfter(ExerciseNoActivity e) throws Exception {
		tickTo(e, 0);
		TimeRest r = next(e, TimeRest.class);
		needleEnds(r);
		return next(r, ExerciseNoActivity.class);
	}

	/** The rest screen's 30 s needle turned from its first frame to its end. */
	static void needleEnds(TimeRest r) {
		Animation needle = r.findViewById(R.id.time_rest_iv).getAnimation();
		// The first call fixes the animation's start time; the second, 30 s later, is past its
		// end, so its end listener runs.
		needle.getTransformation(SystemClock.uptimeMillis(), new Transformation());
		needle.getTransformation(SystemClock.uptimeMillis() + 30000, new Transformation());
	}

	/** Stops the screen's one-second Timer, then gives its ticks until the count shows {@code seconds}. */
	static void tickTo(Activity a, int seconds) throws Exception {
		((Timer) field(a, "timer")).cancel();
		// With the Timer stopped, no tick comes from another thread, and idling delivers the ticks
		// already posted.
		shadowOf(Looper.getMainLooper()).idle();
		Handler h = (Handler) field(a, "mhandler");
		TextView count = a.findViewById(R.id.exe_no_pro_time1);
		// Each message with what 0 is one tick; the loop fails if 61 ticks pass without the wanted
		// text.
		for (int i = 0; !count.getText().toString().equals("还剩" + seconds + "秒"); i++) {
			assertTrue("no " + seconds + " s", i <= 60);
			h.handleMessage(Message.obtain(h, 0));
		}
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, not those of a
		// superclass.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
