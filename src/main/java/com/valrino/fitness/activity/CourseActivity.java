/*
 * Shows the courses of one category as paged image grids and opens the next screen for the course
 * picked. onCreate reads the category id from shared preferences (key categoryidSelected, default
 * 1), loads its courses through CateManager and fills four parallel lists, then hands the bitmaps
 * to a ViewFlow whose pages are GridViews. DPAD left and right move currentPage and call
 * initGridView to show that page. A cell click turns page and position into a list index, saves
 * the course to shared preferences and starts PlanActivity, or, for category 6, StepAcitivity once
 * the plan's stages are known. Releasing Back returns to CourseCategoryActivity.
 */
package com.valrino.fitness.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.valrino.fitness.adapter.Config;
import com.valrino.fitness.adapter.MImageAdapter;
import com.valrino.fitness.common.CommonData;
import com.valrino.fitness.database.dao.CourseDao;
import com.valrino.fitness.entity.FitnessCourse;
import com.valrino.fitness.entity.FitnessStage;
import com.valrino.fitness.manager.CateManager;
import com.valrino.fitness.manager.PlanManager;
import com.valrino.fitness.ui.ViewFlow;
import com.valrino.fitness.utils.CommonUtils;

import java.util.ArrayList;

public class CourseActivity extends CommonActivity implements AdapterView.OnItemClickListener{
	public final String TAG = "CourseActivity";
	private ArrayList<Bitmap> mBitmaps;
	private Bitmap mBitmap;
	private ViewFlow mViewFlow;
	private GridView mGridView;
	/**
	 * Current page index, kept between 0 and pageCount - 1. onItemClick uses it to turn a cell
	 * position into a list index.
	 */
	private int currentPage = 0;	 
	private int cateId;
	private CateManager mCateManager;
	/**
	 * mCourseId, mName, mBitmaps and mCourses are parallel lists: index i in each refers to the
	 * same course.
	 */
	private ArrayList<Integer> mCourseId = new ArrayList<Integer>();
	private FitnessCourse mCourse;
	private ArrayList<FitnessCourse> mCourses = new ArrayList<FitnessCourse>();
	private ArrayList<FitnessStage> fitnessSteps;
	private int stageMark = 0;
	private Handler mHandler;
	/**
	 * Number of pages: 1 with up to PAGE_SIZE courses, otherwise the quotient rounded up; it stays
	 * 0 when the category has no courses, so the arrow keys then do nothing.
	 */
	private int pageCount;
	private ImageView left,right;
	private ArrayList<String> mName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (isResolution1080()) {
			setContentView(R.layout.course_1);
		} else {
			setContentView(R.layout.course);
		}
		
		mBitmaps = new ArrayList<Bitmap>();
		mName=new ArrayList<String>();
		mViewFlow = (ViewFlow) findViewById(R.id.viewflow);
		left=(ImageView) findViewById(R.id.course_left);
		right=(ImageView) findViewById(R.id.course_right);
		
		
		cateId = Integer.parseInt(CommonUtils.getValueOfSharedPreferences(CourseActivity.this, "categoryidSelected", "1"));
		mCateManager=new CateManager(CourseActivity.this);
		mCourses = mCateManager.getCourses(cateId);
		Log.i(TAG, "courses@@"+mCourses.size());
		// With no courses no adapter is set and mGridView stays null, which onDestroy checks.
		if (mCourses.size() != 0) {
			
			for (int i = 0; i < mCourses.size(); i++) {
				mCourse=mCourses.get(i);
				mCourseId.add(mCourse.getId());
				Log.i(TAG, "courseId@@"+mCourse.getId());

				String courseName=mCourse.getCourseName();
				Log.i(TAG, "courseName@@"+mCourse.getCourseName());
				String imageUrl=mCourse.getImageUrl();
				Log.i(TAG, "courseImageurl"+imageUrl);
				// The extension is taken from the last dot onward, so imageUrl "a/b.png" with name
				// "Yoga" loads RES_PATH_CATE + "Yoga.png"; a url without a dot makes substring(-1)
				// throw.
				String imageExtention=imageUrl.substring(imageUrl.lastIndexOf("."));
				Log.i(TAG, "imageExtention@@"+imageExtention);
					
				
				// decodeFile returns null for a missing or undecodable file; the null is still
				// added, so the lists stay aligned.
				mBitmap = BitmapFactory.decodeFile(CommonData.RES_PATH_CATE+
						 courseName+imageExtention);
				mName.add(courseName);
				mBitmaps.add(mBitmap);
			}
		
		mViewFlow.setAdapter(new MImageAdapter(this, mBitmaps, mViewFlow));
		mViewFlow.setSelection(0);
		// Only the first page's GridView gets the listener here; initGridView sets it on each page
		// as that page is shown.
		mGridView = (GridView) mViewFlow.getChildAt(0);
		mGridView.setOnItemClickListener(this);
		if(mBitmaps.size()>Config.PAGE_SIZE){
			// Ceiling division: for example 20 courses with a page size of 9 give 20 / 9 = 2, and
			// the remainder of 2 raises it to 3.
			pageCount=mBitmaps.size()/Config.PAGE_SIZE;
			Log.i(TAG, "页数@"+pageCount);
			if(mBitmaps.size()%Config.PAGE_SIZE!=0){
			pageCount++;
			}
			
			// The arrows become visible only when there is more than one page.
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);
		}else{
			pageCount=1;
		}
		}
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		
		//向右切
		if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT){
			// Right moves only while a later page exists; on reaching the last page the right
			// arrow switches to its unsel image.
			if(currentPage<(pageCount-1)){
			currentPage++;
			if(currentPage==(pageCount-1)){
				right.setImageResource(R.drawable.cource_category_right_unsel);
				left.setImageResource(R.drawable.cource_category_left_unsel);
			}else{
				right.setImageResource(R.drawable.cource_category_right_sel);
				left.setImageResource(R.drawable.cource_category_left_unsel);
				
			}
			Log.i(TAG, "onKeyDown1@"+currentPage);
			// The new page starts with cell 0 selected.
			initGridView(0);
			
		}
}
		//向左切换
		if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT){
			// Left moves only while currentPage is above 0.
			if(currentPage>0){
		currentPage--;
		if(currentPage==0){
			left.setImageResource(R.drawable.cource_category_left_sel);
			right.setImageResource(R.drawable.cource_category_right_sel);
		}else{
			right.setImageResource(R.drawable.cource_category_right_sel);
			left.setImageResource(R.drawable.cource_category_left_unsel);
		}
		
		Log.i(TAG, "onKeyDown2@"+currentPage);
		// After moving left, cell 2 of the page is selected.
		initGridView(2);
		}
		}
		
		// Both arrow keys still go to super, and its result is returned.
		return super.onKeyDown(keyCode, event);
	}
	




	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is acted on at key release, not press; this activity finishes after starting
		// CourseCategoryActivity.
		if(keyCode==KeyEvent.KEYCODE_BACK){
					Intent it=new Intent(CourseActivity.this,CourseCategoryActivity.class);
					// 设置此参数，若Activity在栈中已经存在，则不创建新的实例，而是把已有的实例激活
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it);
					finish();
				}
		// The ViewFlow is redrawn after every key release.
		mViewFlow.invalidate();
		return super.onKeyUp(keyCode, event);
	}
	
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		
			// Page-relative position to list index: page 1 with position 4 gives 13.
			int index=currentPage*Config.PAGE_SIZE+position;
			String name=mName.get(index);
			Log.i(TAG, "选择课程的courseName@"+name);
			int id=mCourseId.get(index);
			Log.i(TAG, "选择课程的courseid@"+id);
			mCourse=mCourses.get(index);
			int mCateId=mCourse.getCateId();
			CommonUtils.addToSharedPreferences(CourseActivity.this,"categoryid", String.valueOf(mCateId));
			CommonUtils.addToSharedPreferences(CourseActivity.this,"courseIdSelected", String.valueOf(id));
			CommonUtils.addToSharedPreferences(CourseActivity.this, "courseNameSelected", name);
			final Intent it = new Intent();
			it.putExtra("PlanActivity", false);
			// Category 6 goes to StepAcitivity, which is given the plan id, the role and the first
			// stage mark; every other category goes to PlanActivity.
			if(mCateId!=6){
				it.setClass(CourseActivity.this, PlanActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				finish();}else{
								it.setClass(CourseActivity.this, StepAcitivity.class);
								FitnessCourse fitnessCourse;
								// The course is read again through CourseDao by id to get its plan
								// id.
								CourseDao courseDao = new CourseDao(CourseActivity.this);
								fitnessCourse =courseDao.queryCourseById(id);
								final int planId = fitnessCourse.getPlanId();
								it.putExtra("planId", planId);
								// The role defaults to "power" when no lastRole has been saved.
								it.putExtra("roleId", CommonUtils.getValueOfSharedPreferences(CourseActivity.this, "lastRole", "power"));
								final PlanManager planManager = new PlanManager(this);
								fitnessSteps = planManager.getPlanStages(planId);
								// If the plan's stages are already present, the first one's stage
								// mark is used at once; otherwise requsetPlan is called with the
								// plan id, code 65536 and the handler, and the launch finishes in
								// handleMessage.
								if (fitnessSteps.size() !=0) {
									FitnessStage fitnessStage = fitnessSteps.get(0);
									stageMark = fitnessStage.getStageMark();
									it.putExtra("step", stageMark);
									it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(it);
									finish();
								} else {
									 // Built on the UI thread that runs onItemClick, so
									 // handleMessage runs on the main looper and may start the
									 // activity. It acts only on message code 65536, the same code
									 // passed to requsetPlan.
									 Handler mhandler = new Handler() {
										 @Override
										 public void handleMessage(Message msg) {
											super.handleMessage(msg);
											if (msg.what == 65536) {
												fitnessSteps = planManager.getPlanStages(planId);
												FitnessStage fitnessStage = fitnessSteps.get(0);
												stageMark = fitnessStage.getStageMark();
												it.putExtra("step", stageMark);
												it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(it);
												finish();
									
											}
										}
									};
									planManager.requsetPlan(planId, 65536, mhandler);
								}
				
			}
			
			
			
			}

	
		
	
	
	
	/**
	 * Switches to currentPage. The click listener is set again because every page has its own GridView.
	 */
	public void initGridView(int positon){
	
		
		//初始化GridView的选中效果
				mViewFlow.setSelection(currentPage);
				mViewFlow.invalidate();
				// The page's GridView is taken as the ViewFlow child at index currentPage, and the
				// listener is set on it again.
				mGridView = (GridView) mViewFlow.getChildAt(currentPage);
				mGridView.setOnItemClickListener(this);
				mGridView.requestFocus();
				// positon is the cell to select: 0 after moving right, 2 after moving left.
				mGridView.setSelection(positon);
				mGridView.setSelector(R.drawable.cource_light);

	
	}
	
	
	
	
	protected void onDestroy() {
		// Lists are cleared and fields nulled before super.onDestroy; System.gc only requests a
		// collection.
		mName.clear();
		mName = null;
		mBitmaps.clear();
		mCourseId.clear();
		mCourseId=null;
		mCourses.clear();
		mCourse=null;
		if(mGridView!=null){mGridView.setAdapter(null);}
		mViewFlow.setAdapter(null);
		mViewFlow = null;
		mHandler = null;
		if (fitnessSteps != null) {
			fitnessSteps.clear();
			fitnessSteps = null;
		}
		System.gc();
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

}
