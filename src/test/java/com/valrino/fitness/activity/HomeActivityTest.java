/*
 * Exercises the home screen against the inherited server. Before each test the user logs in and
 * the category 1 courses are stored through CateManager. log reports an exercise through
 * MainServer on a chosen day. home stores a level so the login screen opens home, then waits for
 * the loading dialog to close. The tests read the bars, labels and calendar marks built from those
 * logs and the screens the buttons start. The last test checks that two requests on one MainServer
 * keep their response types apart.
 */
package com.valrino.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.valrino.fitness.ServerTest;
import com.valrino.fitness.database.dao.UserCourseLevelDao;
import com.valrino.fitness.entity.FitnessLevel;
import com.valrino.fitness.entity.FitnessStage;
import com.valrino.fitness.manager.CateManager;
import com.valrino.fitness.server.CommonRequestData;
import com.valrino.fitness.server.MainServer;
import com.valrino.fitness.server.request.CommonRequest;
import com.valrino.fitness.server.request.GetExcLogRequest;
import com.valrino.fitness.server.request.SetUserLogRequest;
import com.valrino.fitness.ui.CalendarView;
import com.valrino.fitness.utils.CommonUtils;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class HomeActivityTest extends ServerTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private LoginActivity login;

	/** Logged in, with the categories' courses stored as the category screen stores them. */
	@Before
	public void loggedInWithCourses() {
		// isLogin is static and may still be true from an earlier test; clearing it makes the wait
		// below see this login.
		CommonRequestData.isLogin = false;
		CommonUtils.addToSharedPreferences(app, "newOrOld", "true");
		login = LoginActivityTest.login();
		waitUntil(() -> CommonRequestData.isLogin);
		AtomicInteger stored = new AtomicInteger();
		// The handler runs on the main looper and counts one message once the courses are stored;
		// the wait blocks until then.
		new CateManager(app).requestInfo(1, new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				stored.incrementAndGet();
			}
		});
		waitUntil(() -> stored.get() == 1);
	}

	/** Reports an exercise log through the app's own saveUserLog request, on the given day. */
	private void log(String role, int course, int stage, int minutes, LocalDate day) {
		server.setDay(day);
		AtomicInteger done = new AtomicInteger();
		MainServer mainServer = new MainServer(app);
		mainServer.setOnServerListener((result, rsp) -> done.set(result.getResultCode()));
		// Course, stage and minutes travel as strings, with a fixed "1" between stage and minutes.
		// The wait expects result code 1 from the listener.
		mainServer.requestServer(MainServer.REQUEST_STATE_SET_USER_LOG, new SetUserLogRequest(CommonRequestData.getUSER_ID(), role, "" + course, "" + stage, "1", "" + minutes));
		waitUntil(() -> done.get() == 1);
	}

	/** Home as the login screen opens it for a role that has a stored level. */
	private HomeActivity home(String role, int button) {
		FitnessStage stage = new FitnessStage();
		stage.setPlanId("1");
		FitnessLevel level = new FitnessLevel();
		level.setRoleId(role);
		level.setFstage(stage);
		// A stored level with plan id 1 is what sends the role to home rather than the category
		// screen on login.
		new UserCourseLevelDao(app).insertCourseLevel(level);
		login.findViewById(button).performClick();
		HomeActivity home = next(login, HomeActivity.class);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return home;
	}

	private static String started(HomeActivity home) {
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	// home shows the role, the 4 newest logs as bars, the check-in days; continue, choose and Back
	@Test
	public void showsLogsAndCheckIns() {
		LocalDate first = LocalDate.now().withDayOfMonth(1);
		log("slim", 1, 1, 10, first);
		log("slim", 2, 1, 4, first);
		// Logs fall on the first and third day of this month, five in all, so the oldest, course 1
		// with 10 minutes, falls outside the four shown.
		log("slim", 11, 4, 8, first.plusDays(2));
		log("slim", 3, 2, 6, first.plusDays(2));
		log("slim", 12, 5, 3, first.plusDays(2));
		HomeActivity home = home("slim", R.id.login_role2);
		waitUntil(() -> home.findViewById(R.id.home_layout_zhu04).getVisibility() == View.VISIBLE);
		String texts = texts(home);
		// Bars run newest first: 3, 6, 8 and 4 minutes for courses 12, 3, 11 and 2. The continue
		// label names the newest course.
		assertTrue(texts, texts.contains("纤瘦型\n3min\n核心力量\n6min\n全身燃脂\n8min\n胸肌强化\n4min\n腰腹紧致\n继续核心力量\n"));
		assertFalse(texts.contains("晨间燃脂"));
		// 3 of the stage's 6 minutes: half of 25 above the 50 base
		assertEquals(62, home.findViewById(R.id.home_zhu_1).getLayoutParams().height);

		// the calendar marks the two logged days of this month
		CalendarView calendar = (CalendarView) home.findViewById(R.id.home_calendar);
		Canvas canvas = new Canvas(Bitmap.createBitmap(332, 292, Bitmap.Config.ARGB_8888));
		calendar.draw(canvas);
		Calendar month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		// Column of the month's first day, with Sunday as 0. The marks sit at that cell and two
		// cells later.
		int cell = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		String marks = "";
		for (String line : shadowOf(canvas).getDescription().split("\n")) {
			if (line.contains("home_cal_check")) {
				// Each check-mark draw is recorded with its coordinates. Stripping the text around
				// them leaves pairs such as (144,80), concatenated in drawing order.
				marks += line.replaceAll(".* at ", "").replaceAll(" with.*", "");
			}
		}
		assertEquals(cellAt(cell) + cellAt(cell + 2), marks);

		home.findViewById(R.id.home_btn1).performClick();
		Intent it = shadowOf(home).getNextStartedActivity();
		assertEquals(PlanActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("12", CommonUtils.getValueOfSharedPreferences(app, "courseIdSelected", ""));
		home.findViewById(R.id.home_btn2).performClick();
		assertEquals(CourseCategoryActivity.class.getName(), started(home));
		assertEquals("false", CommonUtils.getValueOfSharedPreferences(app, "home_choose_jump_flag", ""));
		home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(LoginActivity.class.getName(), started(home));
	}

	private static String cellAt(int cell) {
		// Cells are 44 wide from x 12 and 34 high from y 80, seven to a row. A month starting on
		// Wednesday, cell 3, marks (144,80) and then cell 5 at (232,80).
		return "(" + (12 + 44 * (cell % 7)) + "," + (80 + 34 * (cell / 7)) + ")";
	}

	// a role without logs cannot continue; a yoga (category 6) course continues at its first stage's steps
	@Test
	public void noLogsAndYogaCourse() {
		HomeActivity home = home("power", R.id.login_role1);
		assertEquals(R.drawable.home_bg2, shadowOf(home.findViewById(R.id.home_layout).getBackground()).getCreatedFromResId());
		assertFalse(home.findViewById(R.id.home_btn1).isEnabled());
		assertTrue(texts(home).startsWith("肌肉型\n"));

		log("balance", 14, 9, 5, LocalDate.now());
		// The first login screen has already gone home, so a fresh one is built for the second
		// role.
		login = LoginActivityTest.login();
		home = home("balance", R.id.login_role3);
		Button resume = (Button) home.findViewById(R.id.home_btn1);
		// The label updates once the recent logs arrive, so the test waits on it before clicking.
		waitUntil(() -> resume.getText().toString().equals("继续瑜伽入门"));
		resume.performClick();
		Intent it = shadowOf(home).getNextStartedActivity();
		assertEquals(StepAcitivity.class.getName(), it.getComponent().getClassName());
		// Course 14 is in category 6, so continue opens its steps at plan 3, step 1, instead of
		// the plan screen opened for course 12 above.
		assertEquals(3, it.getIntExtra("planId", 0));
		assertEquals(1, it.getIntExtra("step", 0));
		assertEquals("balance", it.getStringExtra("roleId"));
	}

	// home's two requests (recent logs, check-ins) sent back to back on one server each keep their own type
	@Test
	public void backToBackRequestsKeepTheirTypes() {
		// A thread-safe list, because the listener adds to it while waitUntil polls its size.
		List<Integer> rsp = new CopyOnWriteArrayList<Integer>();
		MainServer s = new MainServer(app);
		s.setOnServerListener((result, type) -> rsp.add(type));
		s.requestServer(MainServer.REQUEST_STATE_GET_RECENT_LOG, new CommonRequest(CommonRequestData.getUSER_ID(), "power"));
		s.requestServer(MainServer.REQUEST_STATE_GET_EXC_LOG, new GetExcLogRequest(CommonRequestData.getUSER_ID(), "power", "202501"));
		waitUntil(() -> rsp.size() == 2);
		// Only membership is checked, since the replies may arrive in either order.
		assertTrue(rsp.toString(), rsp.contains(MainServer.RSP_STATE_GET_EXC_LOG) && rsp.contains(MainServer.RSP_STATE_GET_RECENT_LOG));
	}
}
