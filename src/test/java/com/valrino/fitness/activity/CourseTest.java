/*
 * Tests the category grid, the course list and plan launching as the logged-in role "power" from
 * AppUser, against the StubServer's catalogue. They check what lands in the DAOs, what the grid
 * and the ViewFlow pages show, and which preferences and intent extras a click leaves behind. The
 * expected numbers come from that catalogue: four grid cells, ten courses in category 2, and
 * commended courses 1, 11 and 14. Some tests change the database before opening a screen, to see
 * how the screens react to what is stored.
 */
package com.valrino.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;

import com.valrino.fitness.common.CommonData;
import com.valrino.fitness.database.dao.CommendCourseDao;
import com.valrino.fitness.database.dao.CourseDao;
import com.valrino.fitness.database.dao.PlanDao;
import com.valrino.fitness.entity.FitnessCourse;
import com.valrino.fitness.manager.CateManager;
import com.valrino.fitness.ui.ViewFlow;
import com.valrino.fitness.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CourseTest extends AppUser {

	/**
	 * One reusable down event for DPAD_RIGHT, passed to both dispatchKeyEvent and onKeyDown.
	 */
	private static final KeyEvent RIGHT = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);

	// the categories are stored (category 1 in the commend table), their images fetched, the grid shows them, a click opens the courses
	@Test
	public void categoriesAreStoredShownAndOpenTheirCourses() {
		CourseCategoryActivity a = categories();
		GridView gv = (GridView) a.findViewById(R.id.cource_category_gv);
		// Four cells are expected, while six image files must exist.
		assertEquals(4, gv.getAdapter().getCount());
		for (String name : new String[] { "推荐课程", "减脂塑形", "增肌力量", "瑜伽舒展", "晨间燃脂", "晨起瑜伽" }) {
			// Each image is stored under RES_PATH_CATE as its name plus .png.
			assertTrue(name, new File(CommonData.RES_PATH_CATE + name + ".png").exists());
		}
		List<Integer> commend = new ArrayList<Integer>();
		for (FitnessCourse c : new CommendCourseDao(a).queryCourse()) {
			commend.add(c.getId());
		}
		// Order counts: the ids must come back as 1, 11, 14.
		assertEquals(Arrays.asList(1, 11, 14), commend);
		assertEquals(10, new CourseDao(a).queryCourseByCateId(2).size());
		// iv02 is expected INVISIBLE on this screen.
		assertVisible(false, a.findViewById(R.id.cource_category_iv02));

		click(gv, 2);
		// Here grid position 2 stores category id "3".
		assertEquals("3", CommonUtils.getValueOfSharedPreferences(a, "categoryidSelected", null));
		CourseActivity c = next(a, CourseActivity.class);
		// Three courses fill the first page of that category.
		assertEquals(3, page(c).getAdapter().getCount());
		// Opening the course list also finishes the category screen.
		assertTrue(a.isFinishing());
	}

	// a course the server no longer lists is dropped, and a second load on one manager lists each category once
	@Test
	public void reloadKeepsTheServersList() {
		FitnessCourse gone = new FitnessCourse();
		gone.setId(99);
		gone.setCateId(2);
		// Course 99 exists only in the local table; after the load, category 2 holds the server's
		// 10, so the extra row has been removed.
		new CourseDao(RuntimeEnvironment.getApplication()).insertCourse(gone);
		CateManager m = new CateManager(RuntimeEnvironment.getApplication());
		AtomicInteger loads = new AtomicInteger();
		// Counts every message the manager sends on the main looper; each requestInfo is expected
		// to send exactly one.
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				loads.incrementAndGet();
			}
		};
		m.requestInfo(0, h);
		waitUntil(() -> loads.get() == 1);
		assertEquals(10, new CourseDao(RuntimeEnvironment.getApplication()).queryCourseByCateId(2).size());
		m.requestInfo(0, h);
		waitUntil(() -> loads.get() == 2);
		// The same CateManager is reused, and there are 4 categories afterwards, not 8, so the
		// second load replaces the list instead of appending to it.
		assertEquals(4, m.getmCateCourses().size());
	}

	// each 728-px category image shows one 364-px frame: the left (lit) one in the selected cell, the right one elsewhere
	@Test
	public void selectedCategoryShowsTheLeftFrame() {
		CourseCategoryActivity a = categories();
		GridView gv = (GridView) a.findViewById(R.id.cource_category_gv);
		Bitmap src = BitmapFactory.decodeFile(CommonData.RES_PATH_CATE + "减脂塑形.png");
		Bitmap first = BitmapFactory.decodeFile(CommonData.RES_PATH_CATE + "推荐课程.png");
		// Half of 728 px: each cell shows one frame.
		assertEquals(364, shown(gv, 1).getWidth());
		assertEquals(first.getPixel(10, 10), shown(gv, 0).getPixel(10, 10));
		// x = 374 is 364 + 10, the same spot in the right frame; cell 1 is not selected yet, so it
		// shows that frame.
		assertEquals(src.getPixel(374, 10), shown(gv, 1).getPixel(10, 10));
		// Keeps the test meaningful: if both frames matched at this spot, the pixel checks could
		// not tell them apart.
		assertFalse(src.getPixel(10, 10) == src.getPixel(374, 10));

		// The grid takes focus first, so RIGHT moves its selection from 0 to 1.
		gv.requestFocus();
		a.dispatchKeyEvent(RIGHT);
		// Waits for both the new selection and the redraw of cell 1 with its left frame.
		waitUntil(() -> gv.getSelectedItemPosition() == 1 && shown(gv, 1).getPixel(10, 10) == src.getPixel(10, 10));
		// Cell 0, no longer selected, switches to its right frame.
		assertEquals(first.getPixel(374, 10), shown(gv, 0).getPixel(10, 10));
	}

	private static Bitmap shown(GridView gv, int position) {
		ImageView iv = (ImageView) gv.getChildAt(position).findViewById(R.id.coure_cate_adapter_iv);
		return ((BitmapDrawable) iv.getDrawable()).getBitmap();
	}

	// Back goes to the login screen, or home when the user came from home's "choose"
	@Test
	public void backGoesToLoginOrHome() {
		CourseCategoryActivity a = categories();
		// AppUser stored home_choose_jump_flag as "true", and with it Back starts login.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());

		// With "false", a fresh category screen sends Back to home instead.
		CommonUtils.addToSharedPreferences(a, "home_choose_jump_flag", "false");
		a = categories();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(HomeActivity.class.getName(), started(a).getComponent().getClassName());
	}

	// category 2's 10 courses make two pages; right turns to the second, and its course opens the plan
	@Test
	public void coursesTurnPagesAndOpenThePlan() {
		CourseActivity c = courses(1);
		ViewFlow flow = (ViewFlow) c.findViewById(R.id.viewflow);
		// Ten courses at 9 per page give two ViewFlow children.
		assertEquals(2, flow.getChildCount());
		assertEquals(9, page(c).getAdapter().getCount());
		// The first cell's course image is already loaded.
		assertNotNull(((ImageView) page(c).getChildAt(0).findViewById(R.id.imageView1)).getDrawable());
		// The right arrow shows because a second page exists.
		assertVisible(true, c.findViewById(R.id.course_right));

		// Two presses are sent before the second page is expected as the selected view.
		c.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, RIGHT);
		c.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, RIGHT);
		assertSame(flow.getChildAt(1), page(c));
		// The second page holds the one remaining course.
		waitUntil(() -> page(c).getChildCount() == 1);
		click(page(c), 0);
		// The click stores the course's id and name in preferences before PlanActivity starts.
		assertEquals("10", CommonUtils.getValueOfSharedPreferences(c, "courseIdSelected", null));
		assertEquals("睡前拉伸", CommonUtils.getValueOfSharedPreferences(c, "courseNameSelected", null));
		Intent it = started(c);
		assertEquals(PlanActivity.class.getName(), it.getComponent().getClassName());
		// The default is true, so false proves the extra was set to false.
		assertFalse(it.getBooleanExtra("PlanActivity", true));
	}

	// exactly 9 courses are one page: no arrows, right stays, and the last cell is course 9
	@Test
	public void nineCoursesAreOnePage() {
		CourseCategoryActivity a = categories();
		// Course 10 is removed before the click, which leaves category 2 with exactly 9.
		new CourseDao(a).delCourse(10);
		click((GridView) a.findViewById(R.id.cource_category_gv), 1);
		CourseActivity c = next(a, CourseActivity.class);
		ViewFlow flow = (ViewFlow) c.findViewById(R.id.viewflow);
		assertEquals(1, flow.getChildCount());
		// With no second page, the right arrow stays hidden.
		assertVisible(false, c.findViewById(R.id.course_right));
		// Right on a single page keeps page 0 selected.
		c.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, RIGHT);
		assertSame(flow.getChildAt(0), page(c));
		waitUntil(() -> page(c).getChildCount() == 9);
		// Position 8, the ninth cell, is course 9.
		click(page(c), 8);
		assertEquals("9", CommonUtils.getValueOfSharedPreferences(c, "courseIdSelected", null));
	}

	// a category-6 course opens its steps at the plan's first stage, fetching the plan first only when it is not stored
	@Test
	public void yogaCourseOpensTheStepsAtTheFirstStage() {
		CourseActivity c = courses(3);
		click(page(c), 0);
		// Nothing starts at once: the plan is not stored yet and is fetched first.
		assertNull(started(c));
		Intent[] it = new Intent[1];
		// Keeps the intent the moment it appears, since started takes it off the queue.
		waitUntil(() -> (it[0] = started(c)) != null);
		assertEquals(StepAcitivity.class.getName(), it[0].getComponent().getClassName());
		assertEquals(3, it[0].getIntExtra("planId", 0));
		assertEquals(1, it[0].getIntExtra("step", 0));
		assertEquals("power", it[0].getStringExtra("roleId")); // the music choice is kept per role
		// The fetched plan 3 is now stored, with 3 rows.
		assertEquals(3, new PlanDao(c).queryPlanById("3").size());

		// A second course list in the same test, now with plan data already stored.
		CourseActivity again = courses(3);
		click(page(again), 1);
		assertEquals("15", CommonUtils.getValueOfSharedPreferences(c, "courseIdSelected", null));
		// Read with no wait: this plan starts at once, again at step 1.
		assertEquals(1, started(again).getIntExtra("step", 0));
	}
}
