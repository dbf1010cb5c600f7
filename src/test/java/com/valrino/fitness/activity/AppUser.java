/*
 * Shared setup for screen tests after login: every resource path is pointed at its local variant,
 * cached category images and role photos are cleared, and a user, role "power" and the preference
 * flags are stored. The navigation helpers then open the category grid, a course list and a plan.
 * Each waits until its screen has laid out what the next step clicks. They chain through
 * ServerTest.next, so every hop also checks which activity was started.
 */
package com.valrino.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valrino.fitness.ServerTest;
import com.valrino.fitness.common.CommonData;
import com.valrino.fitness.server.CommonRequestData;
import com.valrino.fitness.ui.ViewFlow;
import com.valrino.fitness.utils.CommonUtils;

import java.io.File;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The state LoginActivity leaves after a login (no SD card under Robolectric) and a tap on role "power". */
abstract class AppUser extends ServerTest {

	@Before
	public void loggedIn() {
		// These are static fields, so the switch holds for the rest of the test run, not just this
		// test.
		CommonData.RES_PATH = CommonData.RES_PATH_LOC;
		CommonData.RES_PATH_CATE = CommonData.RES_PATH_CATE_LOC;
		CommonData.RES_PATH_COURSES = CommonData.RES_PATH_COURSES_LOC;
		CommonData.RES_PATH_DOWNLOAD = CommonData.RES_PATH_DOWNLOAD_LOC;
		CommonData.RES_PATH_PHOTOS = CommonData.RES_PATH_PHOTOS_LOC;
		CommonData.HAS_SD_CARD = false;
		CommonData.HAS_CAMERA = false;
		// Removes images fetched by an earlier test, so each test fetches them again.
		delete(new File(CommonData.RES_PATH_CATE));
		delete(new File(CommonData.RES_PATH_PHOTOS + "power"));
		// The user id comes from the server for the fixed name tests-b.
		CommonRequestData.setUSER_ID(String.valueOf(server.userFor("tests-b")));
		CommonRequestData.setROLE_ID("power");
		CommonUtils.addToSharedPreferences(RuntimeEnvironment.getApplication(), "lastRole", "power");
		CommonUtils.addToSharedPreferences(RuntimeEnvironment.getApplication(), "role", "power");
		CommonUtils.addToSharedPreferences(RuntimeEnvironment.getApplication(), "home_choose_jump_flag", "true");
	}

	/** The category screen as LoginActivity.judge opens it, once its grid is shown. */
	static CourseCategoryActivity categories() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CourseCategoryActivity.class);
		// CLEAR_TOP matches the flags used when the grid is opened after login.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		CourseCategoryActivity a = Robolectric.buildActivity(CourseCategoryActivity.class, it).setup().get();
		GridView gv = (GridView) a.findViewById(R.id.cource_category_gv);
		// Waits until every cell is laid out, not just until the adapter is set, so click can
		// reach any position by child index.
		waitUntil(() -> gv.getAdapter() != null && gv.getChildCount() == gv.getAdapter().getCount());
		return a;
	}

	static void click(AdapterView<?> grid, int position) {
		// Children cover only the visible cells: position 10 with first visible 9 is child 1.
		View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
		grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
	}

	/** Categories -> the category at cate -> the course list, once its first page is laid out. */
	static CourseActivity courses(int cate) {
		CourseCategoryActivity c = categories();
		click((GridView) c.findViewById(R.id.cource_category_gv), cate);
		CourseActivity a = next(c, CourseActivity.class);
		// One laid-out cell on the current page is enough; later pages are not waited for.
		waitUntil(() -> page(a).getChildCount() > 0);
		return a;
	}

	/** The page of the course list shown now. */
	static GridView page(CourseActivity a) {
		// Cast to GridView, since each ViewFlow page is expected to be a grid.
		return (GridView) ((ViewFlow) a.findViewById(R.id.viewflow)).getSelectedView();
	}

	/** Categories -> course list -> the course at (cate, position) -> its plan, once the stages are drawn. */
	static PlanActivity plan(int cate, int position) {
		CourseActivity c = courses(cate);
		click(page(c), position);
		PlanActivity p = next(c, PlanActivity.class);
		// The stages count as drawn once any visible text contains 分钟.
		waitUntil(() -> texts(p).contains("分钟"));
		return p;
	}

	static void assertVisible(boolean visible, View v) {
		// false expects INVISIBLE, so a GONE view fails as well.
		assertEquals(visible ? View.VISIBLE : View.INVISIBLE, v.getVisibility());
	}

	static Intent started(android.app.Activity a) {
		// Takes the intent off the queue; gives null when nothing more was started.
		return shadowOf(a).getNextStartedActivity();
	}
}
