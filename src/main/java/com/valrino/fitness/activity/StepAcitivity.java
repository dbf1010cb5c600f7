/*
 * Shows up to four step tiles for the selected course and launches an exercise screen for the
 * tapped one. onCreate reads the course from shared preferences and the plan, stage and role from
 * the intent, asks CourseManager for course info and shows a loading dialog. mhandler handles the
 * reply: it gets the stage's total minutes, scans the course folder on disk for step names and
 * images, fills the tiles and stores the totals in preferences. Tile clicks pass the folder path
 * and per-step minutes on; back returns to PlanActivity or HomeActivity.
 */
package com.valrino.fitness.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrino.fitness.common.CommonData;
import com.valrino.fitness.manager.CourseManager;
import com.valrino.fitness.ui.StepImage;
import com.valrino.fitness.utils.CommonUtils;
import com.valrino.fitness.utils.LoadingDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

public class StepAcitivity extends CommonActivity implements View.OnClickListener {

	private static final String TAG = "StepAcitivity";

	private StepImage image[] = new StepImage[4];
	private TextView tv[] = new TextView[4];

	private TextView tvTile;
	/**
	 * Minutes per step, computed in mhandler; sent as both "mtime" and "totalStep".
	 */
	private int totalStep;
	private int extTime;// 从courseManager中拿到请求回来的总的时间
	private Dialog mDialog;
	private int courseId;
	private CourseManager courseManager;
	/**
	 * The what value CourseManager replies with; mhandler ignores messages carrying any other
	 * value.
	 */
	private final int mhandlerFlag = 256;
	private int planId;
	private int stageMark;
	private String roleId;
	/**
	 * Folder of the step set, set only after a successful reply; a tile tapped earlier passes
	 * null.
	 */
	private String path2;
	private String courseName;
	private Button btnMusic;
	/**
	 * True unless the caller passed "PlanActivity" as false; decides where the back key goes.
	 */
	private Boolean jumpFlag;

	private ArrayList<String> images = new ArrayList<String>();// 存放图片的路径
	private ArrayList<String> imagesNamse = new ArrayList<String>();// 存放图片命名的名字

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isResolution1080()) {
			setContentView(R.layout.step_1);
		} else {
			setContentView(R.layout.step);
		}

		init();

		Intent it = this.getIntent();
		// Stored as a string preference and parsed here; "1" is used when nothing is stored.
		courseId=Integer.valueOf(CommonUtils.getValueOfSharedPreferences(this, "courseIdSelected", "1"));
		courseName=CommonUtils.getValueOfSharedPreferences(this, "courseNameSelected", "肌肉锻炼");
		roleId = it.getStringExtra("roleId");
		planId = it.getIntExtra("planId", 1);
		stageMark = it.getIntExtra("step", 1);
		// Defaults to true, so a caller that sets nothing gets PlanActivity on back.
		jumpFlag = it.getBooleanExtra("PlanActivity", true);
		Log.i(TAG, "阶段@@" + stageMark);

		courseManager = new CourseManager(this);
		// The reply arrives on mhandler; the cancelable loading dialog shown next stays up until
		// that reply succeeds.
		courseManager.requestInfo(courseId, mhandlerFlag, mhandler);

		mDialog = LoadingDialog.setCancleAble(this);

		btnMusic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("courseId", courseId);
				intent.putExtra("roleId", roleId);

				Log.i("ForBGM", "StepActivity courseId : " + courseId);
				Log.i("ForBGM", "StepActivity roleId : " + roleId);

				intent.setClass(StepAcitivity.this, MusicDialog.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	/**
	 * Tile ids map to step numbers 1 to 4; the string form is what gets saved as "lastclick".
	 */
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.step_iv01:
			opitionCam(1, "1");
			break;
		case R.id.step_iv02:
			opitionCam(2,"2");
			break;
		case R.id.step_iv03:
			opitionCam(3, "3");
			break;
		case R.id.step_iv04:
			opitionCam(4, "4");
			break;
		default:
			break;
		}

	}

	/**
	 * Both branches save the clicked step, send the same extras with CLEAR_TOP and finish this
	 * screen; only the target activity differs, chosen by whether a camera is present.
	 */
	public void opitionCam(int stepId, String lastStep) {
		if (CommonData.HAS_CAMERA) {
			//存储上一次点击
			CommonUtils.addToSharedPreferences(this, "lastclick", lastStep);
			Intent it = new Intent(this, ExerciseCamera.class);
			it.putExtra("courseId", courseId);
			it.putExtra("roleId", roleId);
			it.putExtra("mtime", totalStep);
			it.putExtra("totalStep", totalStep);
			it.putExtra("path2", path2);
			it.putExtra("stepId", stepId);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.putExtra("course", courseName);
			startActivity(it);
			finish();

		} else {
			//存储上一次点击
			CommonUtils.addToSharedPreferences(this, "lastclick", lastStep);	
			Intent it = new Intent(this,
					ExerciseNoActivity.class);
			Log.i("ForBGM", "StepActivity courseId : " + courseId + " & Intent : " + it.getIntExtra("courseId", -1));
			Log.i("ForBGM", "StepActivity roleId : " + roleId);
			it.putExtra("courseId", courseId);
			it.putExtra("roleId", roleId);
			it.putExtra("totalStep", totalStep);
			it.putExtra("path2", path2);
			it.putExtra("stepId", stepId);
			it.putExtra("mtime", totalStep);
			it.putExtra("course", courseName);

			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(it);
			finish();
		}
	}

	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only STATE_SUCCESS is handled. Any other result is ignored and the loading dialog
			// stays up. A response after onDestroy, which nulls courseManager, is ignored too.
			if (msg.what == mhandlerFlag && msg.arg1 == CourseManager.STATE_SUCCESS && courseManager != null) {
				// Total minutes for this plan and stage, also saved as the "exe_plan_toal_time"
				// preference.
				extTime = courseManager.getExciseTime(planId, stageMark);


				CommonUtils
						.addToSharedPreferences(StepAcitivity.this,
								"exe_plan_toal_time", String.valueOf(extTime));

				Log.i(TAG, "锻炼的总的时长" + extTime);
				String path0 = CommonData.RES_PATH_COURSES + courseName + "/";
				Log.i(TAG, "path" + path0);

				String tempName = null;
				File file = new File(path0);
				String fileNamse[] = file.list();

				// Only the last name returned by list() is kept, so path2 points into that entry;
				// with a single subfolder it is the course's only step set.
				for (String name : fileNamse) {
					tempName = name;

					Log.i(TAG, "文件的临时名字" + tempName);

				}
				path2 = path0 + tempName + "/";
				File file2 = new File(path2);
				File allFile[] = file2.listFiles();
				Arrays.sort(allFile);
				Log.i(TAG, "共有几个文件" + allFile.length);
				for (int i = 0; i < allFile.length; i++) {
					// Each .txt supplies one step name and each subdirectory supplies its 0.jpg.
					// Sorted by name, so names and images pair by index in step order: tile j is step
					// j + 1.
					if (allFile[i].getName().contains(".txt")) {
						readTextFile(path2 + allFile[i].getName());

						Log.i(TAG, "最终文件的路径" + path2 + allFile[i].getName());
					} else {
						if (allFile[i].isDirectory() == true) {
							images.add(path2 + allFile[i].getName() + "/0.jpg");
						}
					}

				}
				// Each step contributes one .txt and one folder, so half the entries is the step
				// count. E.g. 20 minutes over 8 entries gives 4 steps of 5 minutes; 25 minutes
				// over 3 steps gives 8, since integer division drops the remainder.
				totalStep = extTime / (allFile.length / 2);
				Log.i(TAG, "totalStep" + totalStep);
				// Saved as "stepNumberAll" for the exercise screens.
				int stepNumber=allFile.length / 2;
				CommonUtils
				.addToSharedPreferences(StepAcitivity.this,
						"stepNumberAll", String.valueOf(stepNumber));

				// Only as many tiles as images were found become visible; the rest keep their
				// layout visibility.
				for (int j = 0; j < images.size(); j++) {
					image[j].setVisibility(View.VISIBLE);
					tv[j].setVisibility(View.VISIBLE);
					tv[j].setText(totalStep + "分钟");
				}

				tvTile.setText(courseName + " 共" + allFile.length / 2
						+ "组动作");
				for (int j = 0; j < images.size(); j++) {

					String picPath = images.get(j);

					Log.i(TAG, "picPath---->" + picPath);

					// decodeFile returns null when the file is missing or undecodable, and
					// setImage receives that null.
					Bitmap p = BitmapFactory.decodeFile(picPath);

					Log.i(TAG, "p---->" + p);

					// Names and images are paired by index, so a .txt that yielded no name shifts
					// every later name one tile up.
					image[j].setImage(p, imagesNamse.get(j));
				}

				// The loading dialog closes only on this success path.
				LoadingDialog.close(mDialog);
			}

		};
	};

	/**
	 * Appends the first line of the file, decoded as GBK, to imagesNamse. An empty file or an
	 * IOException adds nothing.
	 */
	public void readTextFile(String path) {
		FileInputStream mfis = null;
		BufferedReader br = null;

		try {
			mfis = new FileInputStream(path);
			br = new BufferedReader(new InputStreamReader(mfis, "GBK"));
			// 只读取第一行
			int i = 0;
			String str = null;
			// readLine runs before the counter test, so a second line is read but discarded.
			while ((str = br.readLine()) != null && i <= 0) {
				imagesNamse.add(str);
				i++;
			}
		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			// finally是无论如何都会被执行
			try {
				// 关闭FileInputStream
				if (mfis != null) {
					mfis.close();
				}
				// 关闭BufferedReader
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Back goes to PlanActivity when jumpFlag is set, otherwise to HomeActivity, with CLEAR_TOP.
	 * It marks the outgoing intent PlanActivity=false and finishes this screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it=new Intent();
			if(jumpFlag){
				it.setClass(this, PlanActivity.class);				
			}else{
				it.setClass(this, HomeActivity.class);
			}
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.putExtra("PlanActivity", false);
			startActivity(it);
			finish();
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
			// The music button starts unfocusable (see init), so D-pad down is what lets focus
			// reach it.
			btnMusic.setFocusable(true);
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onStop() {

		super.onStop();
	}

	private void init() {
		image[0] = (StepImage) findViewById(R.id.step_iv01);
		image[1] = (StepImage) findViewById(R.id.step_iv02);
		image[2] = (StepImage) findViewById(R.id.step_iv03);
		image[3] = (StepImage) findViewById(R.id.step_iv04);

		tv[0] = (TextView) findViewById(R.id.step_time_tv01);
		tv[1] = (TextView) findViewById(R.id.step_time_tv02);
		tv[2] = (TextView) findViewById(R.id.step_time_tv03);
		tv[3] = (TextView) findViewById(R.id.step_time_tv04);

		tvTile = (TextView) findViewById(R.id.step_title_tv01);

		image[0].setOnClickListener(this);
		image[1].setOnClickListener(this);
		image[2].setOnClickListener(this);
		image[3].setOnClickListener(this);
		
		btnMusic = (Button) findViewById(R.id.step_music_btn);
		// Kept out of focus order until D-pad down is pressed; the listener swaps its text colour
		// between white when focused and the other ARGB value when not.
		btnMusic.setFocusable(false);
		btnMusic.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					btnMusic.setTextColor(0xffffffff);
				} else {
					btnMusic.setTextColor(0xff345106);
				}
			}
		});
		// Starts focus on the first tile so the D-pad begins at step 1.
		image[0].requestFocus();
	}

	@Override
	protected void onDestroy() {
		mDialog = null;
		courseManager = null;
		imagesNamse.clear();
		imagesNamse = null;
		images.clear();
		images = null;
		image = null;
		mhandler = null;
		tv = null;
		System.gc();
		super.onDestroy();
	}

}
