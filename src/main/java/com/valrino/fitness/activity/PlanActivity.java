/*
 * Shows the stage plan of the selected training course: a row of numbered stage nodes, a progress
 * bar and stage pictures, plus weight records drawn either as a photo album or as a chart.
 * onCreate picks the camera or chart layout, shows a loading dialog and asks the level manager for
 * the course level, replying to the handler with handlerFlag. The handler works out the plan id
 * and the zero-based step, then loads the plan's stages, falling back to a network request that
 * replies with handlerFlagPlan. It then builds every node through addAllStep, addView and addTip.
 * onResume reloads the weight records each time the screen returns.
 */
package com.valrino.fitness.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrino.fitness.common.CommonData;
import com.valrino.fitness.database.dao.CourseDao;
import com.valrino.fitness.database.dao.ExerciseRecordDao;
import com.valrino.fitness.entity.FitnessCourse;
import com.valrino.fitness.entity.FitnessStage;
import com.valrino.fitness.manager.LevelManager;
import com.valrino.fitness.manager.PlanManager;
import com.valrino.fitness.manager.entity.CourseLevel;
import com.valrino.fitness.manager.entity.ExerciseRecord;
import com.valrino.fitness.ui.Album;
import com.valrino.fitness.ui.DrawChart;
import com.valrino.fitness.ui.PhotoFrame;
import com.valrino.fitness.utils.CommonUtils;
import com.valrino.fitness.utils.DisplayUtil;
import com.valrino.fitness.utils.LoadingDialog;

import java.util.ArrayList;

/**
 * Activity whose step, planId, role and courseId fields are filled asynchronously by the handler
 * and read later by the button listeners, so a tap before the reply arrives sends their initial
 * values.
 */
public class PlanActivity extends CommonActivity {
	public final String TAG = "PlanActivity";

	private CourseLevel courseLevel;
	private LevelManager level;
	private PlanManager plan;

	private FitnessStage fitnessStep;
	private ArrayList<FitnessStage> fitnessSteps;

	private RelativeLayout view;
	private Button start;
	private Button heavy;
	private Button photoBtn;
	private RelativeLayout layout;

	private String role;
	private String courseName;
	private int planId;
	private int courseId;
	/**
	 * X position of the first stage picture and the spacing between pictures for the 3-stage and
	 * other layouts; onCreate replaces all three with larger values on 1080 screens.
	 */
	private int STAGE_PIC_START = 118;
	private int STAGE_PIC_FOUR_SPACE = 321;
	private int STAGE_PIC_FIVE_SPACE = 242;

	private ImageView ivProBg, ivPro;

	private DrawChart drawChart;
	private RelativeLayout chartLayout;
	private ArrayList<ExerciseRecord> arrRec;
	private ExerciseRecord tarRec;
	private ExerciseRecordDao exRecDao;
	private Album album;
	private boolean jumpFlag = true;

	private int step = 0;// 数据库记录的step
	private int stepSite;// 进度条的目前进展

	/**
	 * Pixel width of one progress-bar segment on non-1080 screens, mWidth4 for 3-stage plans and
	 * mWidth5 otherwise; addTip uses fixed 479 and 360 instead on 1080 screens.
	 */
	private int mWidth4 = 320;
	private int mWidth5 = 238;
	private int tipInit = 145;
	private String stepName;

	private Dialog dialog;

	/**
	 * Message codes: handlerFlag marks the course-level reply, handlerFlagPlan marks the reply to
	 * the plan request sent when no stages are stored locally.
	 */
	private final int handlerFlag = 1;
	private final int handlerFlagPlan = 2;
	// background resources of the stage pictures
	private int[] stagesLightPic;
	private int[] stagesGreenPic;
	// PlanActivity里面的PhotoFrame与image的绑定
	private PhotoFrame photoOne, photoTwo, photoThree, photoFour, photoFive;
	private ImageView ivOne, ivTwo, ivThree, ivFour, ivFive;
	
	private ImageView[] stagesIv;
	private PhotoFrame[] imageBtns;

	/**
	 * Runs on the main thread, so it can build views from the managers' replies.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The managers keep this handler, so a reply can come after onDestroy has released
			// the fields (level among them); it is dropped then.
			if (level == null) {
				return;
			}
			if (msg.what == handlerFlag) {
				courseLevel = level.getLevelByCourse(role, courseId);
				Log.i(TAG, "courseLevel" + courseLevel + "");
				if (courseLevel != null) {
					planId = courseLevel.getPlanid();
					Log.i(TAG, "planId:" + planId);
					step = courseLevel.getStage_mark();
					// A stage mark of 2 gives step 1, which lights the first two stage nodes.
					step--;
					Log.i(TAG, "阶段的Step" + step);
					stepSite = courseLevel.getStage_site();
					Log.i(TAG, "进度条imageWidth" + stepSite);
				} else {

					// With no level record, only planId is set here, so step and stepSite keep
					// their current values (0 on a first reply) and the first stage shows as
					// current.
					CourseDao courseDao = new CourseDao(PlanActivity.this);
					FitnessCourse fitnessCourse = courseDao.queryCourseById(courseId);
					planId = fitnessCourse.getPlanId();
					Log.i(TAG, "数据库查询的PlanId@@" + planId);

				}
				// Stages are read from local storage first; an empty list means the plan was never
				// fetched.
				fitnessSteps = plan.getPlanStages(planId);
				Log.i(TAG, "fitnessSteps" + fitnessSteps.size() + "");

				if (fitnessSteps.size() == 0) {
					plan.requsetPlan(planId, handlerFlagPlan, mhandler);
					Log.i(TAG, "fitnessSteps是0重新请求网络");
				} else {
					addAllStep();
					Log.i(TAG, "step的数值数据库查询" + step);
				}

			} else if (msg.what == handlerFlagPlan) {
				fitnessSteps = plan.getPlanStages(planId);
				addAllStep();
				Log.i(TAG, "step的数值" + step);
			}
			// This runs for every message of a live screen, so the loading dialog also closes when
			// only the plan request was started.
			LoadingDialog.close(dialog);
		}
	};

	/**
	 * Sizes the progress bar from the current step, the days in that stage and stepSite, then
	 * refreshes the stage pictures. It reads fitnessSteps.get(step), so step must be a valid stage
	 * index. It is called once for each node addView adds, so the last call sets the final state.
	 */
	public void addTip() {
		int exeDay = fitnessSteps.get(step).getDayNum();
		Log.i(TAG, "step和stepSite和exeDay的值:" + step + "@" + stepSite + "@" + exeDay);
		Log.i(TAG, "fitnessSteps.size()@" + fitnessSteps.size());
		// 3-stage plans use the plan_pro_gre2 background and wider segments than longer plans.
		if (fitnessSteps.size() == 3) {
			ivProBg.setImageResource(R.drawable.plan_pro_gre2);
			if (exeDay != 0) {
				int proWidth;
				if (DisplayUtil.getInstance().isResolution1080()) {
					// Integer division: with step 1, exeDay 7 and stepSite 3 on a non-1080 screen,
					// the width is 1*320 + (320/7=45)*3 + 50 = 505 pixels. A stage with exeDay 0
					// skips resizing and keeps the old width.
					proWidth = step * 479 + 479 / exeDay * stepSite + 73;
				} else {
					proWidth = step * mWidth4 + mWidth4 / exeDay * stepSite + 50;
				}
				Log.i(TAG, "进度条的长度@" + proWidth);
				ivPro.setLayoutParams(new RelativeLayout.LayoutParams(proWidth,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
				Log.i(TAG, "加载数据后的进度条3getPaddingLeft@" + ivPro.getWidth() + "@" + ivPro.getPaddingLeft());
			}

		} else {
			ivProBg.setImageResource(R.drawable.plan_pro_gre);
			if (exeDay != 0) {
				if (isResolution1080()) {
				ivPro.setLayoutParams(new RelativeLayout.LayoutParams(step * 360 + 360 / exeDay * stepSite + 66,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
				
			} else {
				ivPro.setLayoutParams(new RelativeLayout.LayoutParams(step * mWidth5 + mWidth5 / exeDay * stepSite + 42,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
				
			}
				Log.i(TAG, "加载数据后的进度条4@" + ivPro.getWidth());
			}
		}
		setStagePic();
	}

	/**
	 * The role picks the picture set: "balance" and "power" use the pic_male_* drawables, any
	 * other role uses the pic_female_* ones. Pictures up to the current step get the light
	 * drawable and the remaining ones get the green drawable.
	 */
	private void setStagePic() {
		if (role.equals("balance") || role.equals("power")) {
			stagesLightPic = new int[] { R.drawable.pic_male_1_light, R.drawable.pic_male_2_light,
					R.drawable.pic_male_3_light, R.drawable.pic_male_4_light, R.drawable.pic_male_5_light };
			stagesGreenPic = new int[] { R.drawable.pic_male_1_green, R.drawable.pic_male_2_green,
					R.drawable.pic_male_3_green, R.drawable.pic_male_4_green, R.drawable.pic_male_5_green };
		} else {
			stagesLightPic = new int[] { R.drawable.pic_female_1_light, R.drawable.pic_female_2_light,
					R.drawable.pic_female_3_light, R.drawable.pic_female_4_light, R.drawable.pic_female_5_light };
			stagesGreenPic = new int[] { R.drawable.pic_female_1_green, R.drawable.pic_female_2_green,
					R.drawable.pic_female_3_green, R.drawable.pic_female_4_green, R.drawable.pic_female_5_green };
		}
		Log.i("Steps", "fitnessSteps.size() : " + fitnessSteps.size());
		if (fitnessSteps.size() == 3) {
			// Each picture is placed at spacing*i + start, for example 321*2 + 118 = 760 for the
			// third picture of a 3-stage plan on a non-1080 screen.
			for (int i = 0; i <= step; ++i) {
				Log.i("Steps", "i : " + i);
				stagesIv[i].setX(STAGE_PIC_FOUR_SPACE * i + STAGE_PIC_START);
				stagesIv[i].setBackgroundResource(stagesLightPic[i]);
			}
			for (int i = step + 1; i <= fitnessSteps.size(); ++i) {
				Log.i("Steps", "i : " + i);
				stagesIv[i].setX(STAGE_PIC_FOUR_SPACE * i + STAGE_PIC_START);
				stagesIv[i].setBackgroundResource(stagesGreenPic[i]);
			}
		} else {
			for (int i = 0; i <= step; ++i) {
				Log.i("Steps", "i : " + i);
				stagesIv[i].setX(STAGE_PIC_FIVE_SPACE * i + STAGE_PIC_START);
				stagesIv[i].setBackgroundResource(stagesLightPic[i]);
			}
			for (int i = step + 1; i <= fitnessSteps.size(); ++i) {
				Log.i("Steps", "i : " + i);
				stagesIv[i].setX(STAGE_PIC_FIVE_SPACE * i + STAGE_PIC_START);
				stagesIv[i].setBackgroundResource(stagesGreenPic[i]);
			}
		}
	}

	/**
	 * Adds one node per stage, then one extra node at index fitnessSteps.size(), labelled size+1,
	 * with no name or time.
	 */
	public void addAllStep(){
		addStepData();
		// The extra node is lit only when step equals size+1; otherwise it is grey.
		if (step == fitnessSteps.size() + 1) {
			addView(R.drawable.plan_circle_light, null, null, fitnessSteps.size(), false);
		} else {
			addView(R.drawable.plan_circle_grey, null, null, fitnessSteps.size(), true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The selected course id is stored as a string, so Integer.valueOf throws
		// NumberFormatException if the stored value is not numeric.
		courseId = Integer.valueOf(CommonUtils.getValueOfSharedPreferences(PlanActivity.this, "courseIdSelected", "1"));
		Log.i(TAG, "courseId@@" + courseId);
		exRecDao = new ExerciseRecordDao(this);
		arrRec = exRecDao.queryWeightRecs(role, courseId);
		tarRec = exRecDao.queryTarRecord(role, courseId);
		if (CommonData.HAS_CAMERA) {
			album.setArrRec(arrRec);
			album.setImageBtns(imageBtns);
			album.addPhotoAndText();
			album.addImageBtnsListener();
		}
		else {
			drawChart.setArrRecords(arrRec);
			drawChart.setTarRecord(tarRec);
			// The same DrawChart instance is added again on each resume, so it must first be
			// removed from the layout; a view that still has a parent cannot be added again.
			chartLayout.removeAllViewsInLayout();
			chartLayout.addView(drawChart);
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before any node or picture is placed, since setStagePic reads these spacings.
		if(DisplayUtil.getInstance(this).isResolution1080()){
			STAGE_PIC_START = 225;
			STAGE_PIC_FOUR_SPACE = 480;
			STAGE_PIC_FIVE_SPACE = 360;
		}
		if (CommonData.HAS_CAMERA) {
			if (isResolution1080()) {
				setContentView(R.layout.plan_camera_1);
			} else
			setContentView(R.layout.plan_camera);
			view = (RelativeLayout) findViewById(R.id.camera_plan_layout_relativ);
			layout = (RelativeLayout) findViewById(R.id.camera_plan_linearLayout);
			ivPro = (ImageView) findViewById(R.id.camera_plan_pro_iv);
			start = (Button) findViewById(R.id.camera_plan_btn);
			heavy = (Button) findViewById(R.id.camera_heavy_btn);
			photoBtn = (Button) findViewById(R.id.camera_photo_btn);
			ivOne = (ImageView) findViewById(R.id.camera_plan_stage_one);
			ivTwo = (ImageView) findViewById(R.id.camera_plan_stage_two);
			ivThree = (ImageView) findViewById(R.id.camera_plan_stage_three);
			ivFour = (ImageView) findViewById(R.id.camera_plan_stage_four);
			ivFive = (ImageView) findViewById(R.id.camera_plan_stage_five);
			stagesIv = new ImageView[] {ivOne, ivTwo, ivThree, ivFour, ivFive};
			ivProBg = (ImageView) findViewById(R.id.camera_plan_iv_proGre);
			album = new Album();
			// imageBtns
			photoOne = (PhotoFrame) findViewById(R.id.photo_one);
			photoTwo = (PhotoFrame) findViewById(R.id.photo_two);
			photoThree = (PhotoFrame) findViewById(R.id.photo_three);
			photoFour = (PhotoFrame) findViewById(R.id.photo_four);
			photoFive = (PhotoFrame) findViewById(R.id.photo_five);
			imageBtns = new PhotoFrame[] {photoOne, photoTwo, photoThree, photoFour, photoFive};
			
			// Decides where the back key leads in onKeyUp: true, the default, returns to the
			// course list and false returns home.
			jumpFlag = getIntent().getBooleanExtra("PlanActivity", true);

			level = new LevelManager(this);
			plan = new PlanManager(this);
			courseName = CommonUtils.getValueOfSharedPreferences(PlanActivity.this, "courseNameSelected", "肌肉锻炼");
			role = CommonUtils.getValueOfSharedPreferences(PlanActivity.this, "lastRole", "power");
			Log.i(TAG, "role@@" + role);
			// The reply comes through mhandler, which fills the step and builds the nodes;
			// courseId here holds whatever value it had when onCreate ran.
			level.requsetLevelByCourse(role, courseId, handlerFlag, mhandler);
			start.requestFocus();
			start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(PlanActivity.this, StepAcitivity.class);
					// The steps screen takes the stage mark, one more than the zero-based step.
					it.putExtra("step", step + 1);
					it.putExtra("planId", planId);
					it.putExtra("roleId", role);
					it.putExtra("courseName", courseName);
					it.putExtra("courseId", courseId);
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it);
					finish();
				}
			});

			heavy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("Karel", String.valueOf(courseId) + " " + role + " " + step);
					Intent it = new Intent();
					it.putExtra("courseId", courseId);
					it.putExtra("roleId", role);
					// The weight and camera screens receive the zero-based step as "node", unlike
					// the start button, which sends the stage mark.
					it.putExtra("node", step);
					it.setClass(PlanActivity.this, WeightDialog.class);
					startActivity(it);
				}
			});
			
			photoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					it.putExtra("courseId", courseId);
					it.putExtra("roleId", role);
					it.putExtra("node", step);
					it.setClass(PlanActivity.this, CameraActivity.class);
					startActivity(it);
				}
			});

			// Closed in the handler after the first reply has been handled.
			dialog = LoadingDialog.showDialog(this);
		}
		else {
			if (isResolution1080()) {
				setContentView(R.layout.plan_1);
			} else
			setContentView(R.layout.plan);
			view = (RelativeLayout) findViewById(R.id.plan_layout_relativ);
			layout = (RelativeLayout) findViewById(R.id.plan_linearLayout);
			ivPro = (ImageView) findViewById(R.id.plan_pro_iv);
			start = (Button) findViewById(R.id.plan_btn);
			heavy = (Button) findViewById(R.id.heavy_btn);
			ivProBg = (ImageView) findViewById(R.id.plan_iv_proGre);
			chartLayout = (RelativeLayout) findViewById(R.id.plan_chart_relativ);
			ivOne = (ImageView) findViewById(R.id.plan_stage_one);
			ivTwo = (ImageView) findViewById(R.id.plan_stage_two);
			ivThree = (ImageView) findViewById(R.id.plan_stage_three);
			ivFour = (ImageView) findViewById(R.id.plan_stage_four);
			ivFive = (ImageView) findViewById(R.id.plan_stage_five);
			stagesIv = new ImageView[] {ivOne, ivTwo, ivThree, ivFour, ivFive};

			jumpFlag = getIntent().getBooleanExtra("PlanActivity", true);

			level = new LevelManager(this);
			plan = new PlanManager(this);
			courseName = CommonUtils.getValueOfSharedPreferences(PlanActivity.this, "courseNameSelected", "肌肉锻炼");
			role = CommonUtils.getValueOfSharedPreferences(PlanActivity.this, "lastRole", "power");
			Log.i(TAG, "role@@" + role);
			drawChart = new DrawChart(getApplicationContext(),null);
			level.requsetLevelByCourse(role, courseId, handlerFlag, mhandler);

			start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(PlanActivity.this, StepAcitivity.class);
					it.putExtra("step", step + 1);
					it.putExtra("planId", planId);
					it.putExtra("roleId", role);
					it.putExtra("courseName", courseName);
					it.putExtra("courseId", courseId);
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it);
					finish();
				}
			});

			heavy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("Karel", String.valueOf(courseId) + " " + role + " " + step);
					Intent it = new Intent();
					it.putExtra("courseId", courseId);
					it.putExtra("roleId", role);
					it.putExtra("node", step);
					it.setClass(PlanActivity.this, WeightDialog.class);
					startActivity(it);
				}
			});

			dialog = LoadingDialog.showDialog(this);
		}
	}

	/**
	 * Inflates one stage node, numbers it section+1, greys its text when isGrey is set, positions
	 * it by section index and adds it to the stage row. The resolution-specific spacing of 321/476
	 * for 3-stage plans and 241/357 otherwise lines the nodes up with the pictures placed by
	 * setStagePic.
	 */
	public void addView(int imageResource, String textName, String time, int section, boolean isGrey) {
		View newView = null;
		if (isResolution1080()) {
			newView = LayoutInflater.from(this).inflate(R.layout.plan_adapter_1, null);
		} else
			newView = LayoutInflater.from(this).inflate(R.layout.plan_adapter, null);
		TextView newIv = (TextView) newView.findViewById(R.id.plan_adapter_iv01);
		LinearLayout layout = (LinearLayout) newView.findViewById(R.id.plan_adapter_layout);
		TextView newText = (TextView) newView.findViewById(R.id.plan_adapter_textup);
		TextView timeText = (TextView) newView.findViewById(R.id.plan_adapter_textdown);
		timeText.setVisibility(View.VISIBLE);
		newIv.setBackgroundResource(imageResource);
		// Sections are zero-based, so the first node shows "1".
		int tempSection = section + 1;
		newIv.setText("" + tempSection);
		if (isGrey == true) {
			newIv.setTextColor(Color.rgb(50, 74, 0));
			newText.setTextColor(Color.rgb(50, 74, 0));
		}
		newText.setText(textName);
		timeText.setText(time);
		if (fitnessSteps.size() == 3) {
			if (isResolution1080()) {
				newView.setX(section * 476);
			}else
			newView.setX(section * 321);
		} else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// For plans that do not have 3 stages, the node's inner layout gets a 46-pixel left
			// margin to fit the narrower spacing.
			params.leftMargin = 46;
			layout.setLayoutParams(params);
			if (isResolution1080()) {
				newView.setX(section * 357);
			}else
			newView.setX(section * 241);
		}
		view.addView(newView);
		// Recomputes the progress bar and pictures after each added node, which needs fitnessSteps
		// and step to be set already.
		addTip();
	}

	/**
	 * Builds each node's text from the stage name, minutes per day and day count, for example
	 * "每天20分钟\n7天" for 20 minutes over 7 days.
	 */
	public void addStepData() {
		for (int i = 0; i < fitnessSteps.size(); i++) {
			fitnessStep = fitnessSteps.get(i);
			stepName = fitnessStep.getStageName();
			int day = fitnessStep.getDayNum();
			int minute = fitnessStep.getStageMins();
			String stepTime = "每天" + minute + "分钟\n" + day + "天";

			// Stages up to and including the current zero-based step are drawn light, later ones
			// grey.
			if (i <= step) {
				addView(R.drawable.plan_circle_light, stepName, stepTime, i, false);
			} else {
				addView(R.drawable.plan_circle_grey, stepName, stepTime, i, true);
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Both branches clear the activities above the target and then close this screen.
			if (jumpFlag) {
				Intent it = new Intent(PlanActivity.this, CourseActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				finish();
			} else {
				Intent it = new Intent(PlanActivity.this, HomeActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				finish();
			}
		}
		// The key event is passed on to the superclass even after this screen has finished.
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		ivProBg = null;
		view = null;
		ivPro = null;
		role = null;
		stepName = null;
		level = null;
		plan = null;
		courseLevel = null;
		fitnessSteps = null;
		fitnessStep = null;
		// Together with level being nulled above, this lets a late manager reply find level null
		// and return early in handleMessage.
		mhandler = null;
		start = null;
		if (stagesIv != null) {
			for (int i = 0; i < stagesIv.length; i++) {
				stagesIv[i] = null;
			}
		}
		arrRec = null;
		tarRec = null;
		exRecDao = null;

		if (CommonData.HAS_CAMERA) {
			for(int i = 0; i < imageBtns.length; i++) {
				imageBtns[i] = null;
			}
			imageBtns = null;
			photoBtn = null;
			if (album != null) {
				album.recBitmaps();
			}
			album = null;
		}
		else {
			drawChart.recBitmaps();
			chartLayout.removeAllViews();
			
			drawChart = null;
			chartLayout = null;
		}
		// Asks the runtime to collect the released views and bitmaps; the call is only a request.
		System.gc();
	}
	
}
