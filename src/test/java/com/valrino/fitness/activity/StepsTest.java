/*
 * Checks the steps screen: the chosen course's zip is fetched from the test server and unpacked,
 * its tiles show in order, and each tile or button opens its screen. It also covers an unknown
 * course, a missing zip and a file that is not a zip, calling CourseManager directly with a
 * handler that records arg1. The last test hands a success message to a destroyed screen.
 */
package com.valrino.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valrino.fitness.common.CommonData;
import com.valrino.fitness.database.dao.CourseDao;
import com.valrino.fitness.entity.FitnessCourse;
import com.valrino.fitness.manager.CourseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class StepsTest extends SessionTest {

	// the course zip is fetched and unpacked, its four steps show in order; a tile opens that step, the music button the dialog
	@Test
	public void stepsOfACourse() {
		StepAcitivity a = steps(choose(1));
		assertEquals("晨间燃脂 共4组动作\n开合跳\n1分钟\n深蹲\n1分钟\n高抬腿\n1分钟\n卷腹\n1分钟\n背景音乐\n", texts(a));
		String dir = CommonData.RES_PATH_COURSES + "晨间燃脂/course1/";
		// The fourth step's folder was unpacked.
		assertTrue(new File(dir + "4/config.txt").exists());
		// The zip itself is removed after unpacking.
		assertFalse(new File(CommonData.RES_PATH_COURSES + "course1.zip").exists());

		a.findViewById(R.id.step_music_btn).performClick();
		Intent music = shadowOf(a).getNextStartedActivity();
		assertEquals(MusicDialog.class.getName(), music.getComponent().getClassName());
		assertEquals(1, music.getIntExtra("courseId", 0));
		assertEquals("power", music.getStringExtra("roleId"));

		a.findViewById(R.id.step_iv03).performClick();
		ExerciseNoActivity e = next(a, ExerciseNoActivity.class);
		assertTrue(texts(e).startsWith("高抬腿\n第1/1组\n原地快速交替抬膝"));
		// The exercise receives the course folder as path2.
		assertEquals(dir, e.getIntent().getStringExtra("path2"));
		// Opening a step closes the steps screen.
		assertTrue(a.isFinishing());
	}

	// a course of two steps shows two tiles; an unknown course or a zip that is missing or no zip fails without tiles
	@Test
	public void fewerStepsAndFailures() {
		StepAcitivity a = steps(choose(2));
		assertEquals("腰腹紧致 共2组动作\n卷腹\n2分钟\n平板支撑\n2分钟\n背景音乐\n", texts(a));

		// An id that has no course in the database.
		pref("courseIdSelected", "99");
		// Rebuilt with the same intent, so only the stored choice differs.
		a = Robolectric.buildActivity(StepAcitivity.class, a.getIntent()).setup().get();
		assertFalse(a.findViewById(R.id.step_iv01).isShown());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		CourseDao dao = new CourseDao(a);
		FitnessCourse c = dao.queryCourseById(3);
		// First a path with no file on the server, then a file that exists but is not a zip; both
		// must fail.
		for (String url : new String[] {"course/99.zip", "poster/3.png"}) {
			c.setZipUrl(url);
			dao.updateCourse(c);
			List<Integer> got = new ArrayList<Integer>();
			// The handler records only arg1, which carries the outcome.
			new CourseManager(a).requestInfo(3, 256, new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message msg) {
					got.add(msg.arg1);
				}
			});
			waitUntil(() -> !got.isEmpty());
			assertEquals(url, CourseManager.STATE_DOWNLOAD_FAIL, (int) got.get(0));
			// Nothing is left unpacked after a failure.
			assertFalse(new File(CommonData.RES_PATH_COURSES + "全身燃脂").exists());
		}
	}

	// the course answer arriving after the user left the screen is ignored
	@Test
	public void answerAfterLeaving() throws Exception {
		ActivityController<StepAcitivity> c = Robolectric.buildActivity(StepAcitivity.class, steps(choose(1)).getIntent()).setup();
		// Taken before destroy, so a late answer can be delivered by hand.
		Handler h = (Handler) field(c.get(), "mhandler");
		c.pause().stop().destroy();
		// A success answer after destroy; the test passes if handling it throws nothing.
		h.handleMessage(Message.obtain(h, 256, CourseManager.STATE_SUCCESS, 0));
	}
}
