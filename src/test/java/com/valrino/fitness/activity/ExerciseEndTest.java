/*
 * Checks the end-of-exercise screen against what it stores locally and what it reports to the
 * server. end opens it with a duration in seconds, shown reads back the minutes and calories,
 * level reads the stored course level, and logs fetches the reports the server holds. Tests first
 * choose a course through the inherited helpers, then compare the screen, the stage progress and
 * the logs. They poll with waitUntil because the report is sent asynchronously.
 */
package com.valrino.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.valrino.fitness.database.dao.ExerciseRecordDao;
import com.valrino.fitness.database.dao.UserCourseLevelDao;
import com.valrino.fitness.entity.FitnessLog;
import com.valrino.fitness.manager.entity.CourseLevel;
import com.valrino.fitness.manager.entity.ExerciseRecord;
import com.valrino.fitness.server.CommonRequestData;
import com.valrino.fitness.server.JsonUtils;
import com.valrino.fitness.utils.NetUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ExerciseEndTest extends SessionTest {

	/** The end screen as an exercise opens it after {@code seconds} of exercise. */
	static ExerciseEndActivity end(int seconds) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ExerciseEndActivity.class);
		it.putExtra("exeTime", seconds);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return Robolectric.buildActivity(ExerciseEndActivity.class, it).setup().get();
	}

	/** The user's logs on the stand-in, newest first, as HomeActivity asks for them. */
	static List<FitnessLog> logs() {
		try {
			List<FitnessLog> logs = JsonUtils.paseGetRecentLogResultJson(NetUtils.getStringByPost(RuntimeEnvironment.getApplication(),
					Arrays.asList(new BasicNameValuePair("userId", CommonRequestData.getUSER_ID()), new BasicNameValuePair("roleId", "power")),
					CommonRequestData.getServerUrl() + "getNewestUserLog")).getUserLogs();
			// A user with no logs can get a null list back; turning it into an empty list lets the
			// waitUntil conditions compare sizes without a null check.
			return logs != null ? logs : Collections.<FitnessLog>emptyList();
		} catch (IOException e) {
			// Rethrown unchecked so callers, including the waitUntil conditions, need no
			// checked-exception handling.
			throw new UncheckedIOException(e);
		}
	}

	/** The minutes and calories shown. */
	static String shown(ExerciseEndActivity a) {
		return ((TextView) a.findViewById(R.id.exe_end_tv01)).getText() + ", " + ((TextView) a.findViewById(R.id.exe_end_tv02)).getText();
	}

	static String level(int courseId) {
		CourseLevel l = new UserCourseLevelDao(RuntimeEnvironment.getApplication()).queryLevelByCourse("power", courseId);
		// Formatted as stage_mark/stage_site, for example "1/1" after the first counted day of
		// stage 1.
		return l.getStage_mark() + "/" + l.getStage_site();
	}

	// minutes and calories of a yoga session; the plan time met counts a day of stage 1, stored and reported; continue and home
	@Test
	public void sessionEnd() {
		choose(14);
		ExerciseEndActivity a = end(300);
		assertEquals("5 min, 14 cal", shown(a));
		assertEquals("1/1", level(14));
		waitUntil(() -> logs().size() == 1);
		assertEquals(8, logs().get(0).getStageId());
		assertEquals(5, logs().get(0).getExcLength());

		a.findViewById(R.id.exe_end_btn1).performClick();
		Intent steps = shadowOf(a).getNextStartedActivity();
		assertEquals(StepAcitivity.class.getName(), steps.getComponent().getClassName());
		assertEquals(3, steps.getIntExtra("planId", 0));
		assertEquals(1, steps.getIntExtra("step", 0));
		assertEquals("power", steps.getStringExtra("roleId")); // the music choice is kept per role
		a.findViewById(R.id.exe_end_btn3).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	// calories follow the stored weight (else 70 or 55 by role) and the category's factor
	@Test
	public void calories() {
		choose(11);
		ExerciseRecord rec = new ExerciseRecord();
		rec.setRoleId("power");
		rec.setCourseId(11);
		rec.setWeight(80);
		rec.setRecordDate("2024-01-01");
		new ExerciseRecordDao(RuntimeEnvironment.getApplication()).insertExRec(rec);
		// 1800 seconds give 30 minutes, and the calories follow the weight of 80 stored above for
		// this role and course.
		assertEquals("30 min, 120 cal", shown(end(1800)));
		choose(1);
		// Switching lastRole makes the end screen read the slim role, for which no weight was
		// stored, so its default weight applies to course 1.
		pref("lastRole", "slim");
		assertEquals("30 min, 55 cal", shown(end(1800)));
	}

	// once a day: a second session that day changes nothing; a short one does not advance; the third day completes stage 1
	@Test
	public void levelOncePerDay() {
		choose(14);
		end(300);
		end(600);
		assertEquals("1/1", level(14));
		// Overwriting the power14 entry makes the next session count as a new day for role power
		// and course 14.
		pref("power14", "yesterday");
		// 120 seconds, two minutes, is too short to advance, while the 240 that follows on the
		// same day is enough.
		end(120);
		assertEquals("1/1", level(14));
		end(240);
		assertEquals("1/2", level(14));
		pref("power14", "yesterday");
		end(240);
		// A further new day moves the level to 2/0, and the newest log then reports stage id 9
		// instead of 8.
		assertEquals("2/0", level(14));
		waitUntil(() -> logs().size() == 4);
		assertEquals(9, logs().get(0).getStageId());
	}
}
