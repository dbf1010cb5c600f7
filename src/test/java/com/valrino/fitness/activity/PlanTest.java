/*
 * Checks the plan screen against the test server: the stages it fetches, a progress bar width
 * derived from the user's reported level, the buttons that open the weight and steps screens, and
 * the weight records the weight screen writes. report sets a level through MainServer and waits
 * for the answer before any plan is opened, so every bar assertion sees the server's state. weight
 * builds the weight screen with the extras the plan's button sends, so input cases can be tried
 * without going through the plan.
 */
package com.valrino.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valrino.fitness.database.dao.ExerciseRecordDao;
import com.valrino.fitness.database.dao.PlanDao;
import com.valrino.fitness.entity.result.Result;
import com.valrino.fitness.manager.entity.ExerciseRecord;
import com.valrino.fitness.server.CommonRequestData;
import com.valrino.fitness.server.MainServer;
import com.valrino.fitness.server.request.SetUserLogRequest;
import com.valrino.fitness.ui.DrawChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PlanTest extends AppUser {

	/**
	 * The bar's length is its layout width, so the level assertions compare pixel widths.
	 */
	private static int bar(PlanActivity p) {
		return p.findViewById(R.id.plan_pro_iv).getLayoutParams().width;
	}

	// with no level on the server (resultCode 4) the plan shows the course's stages fetched from the server, the chart, and its buttons
	@Test
	public void firstVisitShowsTheCoursePlan() {
		PlanActivity p = plan(1, 0);
		String t = texts(p);
		assertTrue(t, t.contains("适应期\n每天4分钟\n3天") && t.contains("提高期\n每天6分钟\n5天") && t.contains("巩固期\n每天8分钟\n7天"));
		assertEquals(3, new PlanDao(p).queryPlanById("1").size());
		// With no level the bar has only its base width of 50.
		assertEquals(50, bar(p));
		assertTrue(((ViewGroup) p.findViewById(R.id.plan_chart_relativ)).getChildAt(0) instanceof DrawChart);

		p.findViewById(R.id.heavy_btn).performClick();
		Intent w = started(p);
		assertEquals(WeightDialog.class.getName(), w.getComponent().getClassName());
		// The default of -9 proves that node 0 was really sent.
		assertEquals(0, w.getIntExtra("node", -9));
		p.findViewById(R.id.plan_btn).performClick();
		Intent s = started(p);
		assertEquals(StepAcitivity.class.getName(), s.getComponent().getClassName());
		assertEquals(1, s.getIntExtra("step", 0));
		assertEquals(1, s.getIntExtra("planId", 0));
		assertEquals(1, s.getIntExtra("courseId", 0));
		assertEquals("power", s.getStringExtra("roleId"));
	}

	// the user's levels on the server set the course's bar and the stage its steps open at; a later visit shows the server's newer level
	@Test
	public void serverLevelSetsTheBarAndStage() {
		// A level for another course, 11, is also reported; course 1's bar below still follows
		// only its own report.
		report(11, 5, 2);
		report(1, 2, 3);
		PlanActivity p = plan(1, 0);
		// Course 1 at stage 2, site 3: one full stage of 320, plus 320 / 5 days = 64 times 3 sites
		// = 192, plus the base 50, giving 562.
		assertEquals(320 + 320 / 5 * 3 + 50, bar(p));
		p.findViewById(R.id.plan_btn).performClick();
		// The steps open at the reported stage, 2.
		assertEquals(2, started(p).getIntExtra("step", 0));
		PlanActivity four = plan(2, 0);
		assertTrue(texts(four).contains("保持期"));
		// 238, plus 238 / 4 = 59 times 2 = 118, plus 42, giving 398.
		assertEquals(238 + 238 / 4 * 2 + 42, bar(four));

		report(1, 3, 1);
		p = plan(1, 0);
		// Stage 3, site 1 after the newer report: two full stages make 640, plus 320 / 7 = 45,
		// plus 50, giving 735.
		assertEquals(2 * 320 + 320 / 7 * 1 + 50, bar(p));
	}

	// a level reply that comes after the user left the plan is dropped; the plan opened again shows as usual
	@Test
	public void replyAfterLeavingIsDropped() {
		CourseActivity c = courses(1);
		click(page(c), 0);
		Intent it = started(c);
		// This instance is destroyed straight after resume, so its server reply lands on a
		// finished screen and has to be dropped.
		Robolectric.buildActivity(PlanActivity.class, it).create().start().resume().pause().stop().destroy();
		PlanActivity p = Robolectric.buildActivity(PlanActivity.class, it).setup().get();
		// The second instance still fills in its stages from its own reply.
		waitUntil(() -> texts(p).contains("分钟"));
	}

	private void report(int course, int stage, int site) {
		// A one-slot array, so the listener lambda can hand back its result.
		Result[] r = new Result[1];
		MainServer s = new MainServer(RuntimeEnvironment.getApplication());
		s.setOnServerListener((result, rsp) -> r[0] = result);
		s.requestServer(MainServer.REQUEST_STATE_SET_USER_LOG, new SetUserLogRequest(CommonRequestData.getUSER_ID(), "power", String.valueOf(course),
				String.valueOf(stage), String.valueOf(site), "10"));
		waitUntil(() -> r[0] != null);
		// Only result code 1 is accepted; any other answer fails before a plan is opened.
		assertEquals(1, r[0].getResultCode());
	}

	// the weight screen saves the current and the target weight, toasts and closes; it then opens with the target filled in
	@Test
	public void weightsAreSaved() {
		PlanActivity p = plan(1, 0);
		p.findViewById(R.id.heavy_btn).performClick();
		WeightDialog w = next(p, WeightDialog.class);
		((EditText) w.findViewById(R.id.et_cur_weight)).setText("72");
		((EditText) w.findViewById(R.id.et_tar_weight)).setText("65");
		w.findViewById(R.id.btn_weight).performClick();
		assertEquals("体重已更新", ShadowToast.getTextOfLatestToast());
		assertTrue(w.isFinishing());

		ExerciseRecordDao dao = new ExerciseRecordDao(p);
		ArrayList<ExerciseRecord> recs = dao.queryWeightRecs("power", 1);
		assertEquals(1, recs.size());
		assertEquals(72, recs.get(0).getWeight());
		// The current weight is dated today, as yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), recs.get(0).getRecordDate());
		// The target weight is kept apart from the dated rows and read with its own query.
		assertEquals(65, dao.queryTarRecord("power", 1).getWeight());
		p.findViewById(R.id.heavy_btn).performClick();
		w = next(p, WeightDialog.class);
		// A reopened weight screen is prefilled with the stored target.
		assertEquals("65", ((EditText) w.findViewById(R.id.et_tar_weight)).getText().toString());
	}

	// beside the target weight (stored first, so a node row) four stages' first weights and two later ones: the chart takes five
	@Test
	public void chartFillsFiveBesideTheTarget() {
		ExerciseRecordDao dao = new ExerciseRecordDao(RuntimeEnvironment.getApplication());
		// Stage and weight pairs, with the target first; stage 3 gets three rows.
		int[][] recs = { { ExerciseRecordDao.STAGE_TARGET, 60 }, { 0, 80 }, { 1, 79 }, { 2, 78 }, { 3, 77 }, { 3, 76 }, { 3, 75 } };
		for (int i = 0; i < recs.length; i++) {
			ExerciseRecord r = new ExerciseRecord();
			r.setRoleId("power");
			r.setCourseId(1);
			r.setStage(recs[i][0]);
			r.setWeight(recs[i][1]);
			// The dates rise with i and use a single digit, which holds for up to nine rows.
			r.setRecordDate("2025-01-0" + (i + 1));
			dao.insertExRec(r);
		}
		ArrayList<Integer> shown = new ArrayList<Integer>();
		for (ExerciseRecord r : dao.queryWeightRecs("power", 1)) {
			shown.add(r.getWeight());
		}
		// The target's 60 is left out and each stage's first weight is kept; of stage 3's later 76
		// and 75, only the newest, 75, is kept.
		assertEquals(Arrays.asList(80, 79, 78, 77, 75), shown);
		assertEquals(5, dao.queryPhotoRecs("power", 1).size());
	}

	// a non-number shows the error toast and saves nothing; a blank field is skipped and the other saved
	@Test
	public void badWeightShowsTheErrorToast() {
		// A non-number in the current field, with a blank target.
		WeightDialog w = weight("七十", "");
		assertEquals("请输入正确的体重", ShadowToast.getTextOfLatestToast());
		assertTrue(w.isFinishing());
		ExerciseRecordDao dao = new ExerciseRecordDao(w);
		assertEquals(0, dao.queryWeightRecs("power", 1).size());
		// No target row either, so the bad value stops the whole save.
		assertNull(dao.queryTarRecord("power", 1));

		weight("", "60");
		assertEquals("体重已更新", ShadowToast.getTextOfLatestToast());
		// The blank current weight writes no dated row, while the target 60 is still saved.
		assertEquals(0, dao.queryWeightRecs("power", 1).size());
		assertEquals(60, dao.queryTarRecord("power", 1).getWeight());
	}

	/** The weight screen as PlanActivity's weight button opens it, with the fields filled in and saved. */
	private static WeightDialog weight(String current, String target) {
		// The same extras the plan's weight button sends, as the first test checks: course 1, role
		// power, node 0.
		Intent it = new Intent();
		it.putExtra("courseId", 1);
		it.putExtra("roleId", "power");
		it.putExtra("node", 0);
		it.setClass(RuntimeEnvironment.getApplication(), WeightDialog.class);
		// setup runs create, start and resume, so the fields can be typed into.
		WeightDialog w = Robolectric.buildActivity(WeightDialog.class, it).setup().get();
		((EditText) w.findViewById(R.id.et_cur_weight)).setText(current);
		((EditText) w.findViewById(R.id.et_tar_weight)).setText(target);
		w.findViewById(R.id.btn_weight).performClick();
		return w;
	}
}
