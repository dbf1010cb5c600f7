/*
 * Runs one timed exercise group. It loads a step's frame animation and text from files under a
 * path passed in the intent, counts down 60 seconds with a Timer that posts to a Handler on the
 * main thread, and then opens either a rest screen or the end screen. onCreate reads step counters
 * from shared preferences and intent extras, onStart picks which step directory to show, and
 * onResume starts the timer and the background music service. The Handler updates the countdown
 * and running exercise time on each tick and forwards them as extras to the next screen.
 */
package com.valrino.fitness.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrino.fitness.common.CommonData;
import com.valrino.fitness.database.dao.BgmDao;
import com.valrino.fitness.manager.entity.Bgm;
import com.valrino.fitness.utils.CommonUtils;
import com.valrino.fitness.utils.DisplayUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ExerciseNoActivity extends CommonActivity {
	public final String TAG = "ExerciseNoActivity";

	private TextView tvTitle01;// 标题旁的文字
	private TextView tvTitle02;// 当前第几组
	private TextView tvConent;// 正文
	private TextView proTime;// 时间进度条上的文字

	private ImageView gifView;
	private ImageView pro;

	private AnimationDrawable animationDrawable;

	private FileInputStream fis = null;
	/**
	 * Total seconds exercised. It arrives in the "exeTime" extra, grows by one on each tick, and
	 * is passed on to the next screen.
	 */
	private int exeTime = 0;
	private StringBuffer content = new StringBuffer();
	/**
	 * Seconds left in this group. It starts at 60 and only counts down, one per Handler tick;
	 * reaching 0 ends the screen.
	 */
	private int time = 60;
	private int currentStep;
	private int stepNumber;
	private int endFlage = 0;
	private int totalStep;// 总步骤
	/**
	 * Groups left in the current step, where 0 means a new step starts here. The title shows
	 * totalStep - mtime + 1, so with totalStep 3, mtime 3 gives group 1/3 and mtime 1 gives 3/3.
	 */
	private int mtime;// 步骤需要颠的次数
	private String courseName;// 课程名称
	private String mpath;
	private String musicPath;
	private int stepId;
	private int cateId;
	private boolean stepCounted;// onStart 已计过本步骤
	private Timer timer;
	private ArrayList<String> text = new ArrayList<String>();

	private File file;
	private TimeDialog timeDialog;
	private BgmDao bgmDao;

	private Bgm bgm;

	private String roleId;
	private int courseId;

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		// A new Timer is built on every resume because onPause cancels the old one, and a
		// cancelled Timer cannot schedule tasks again.
		timer = new Timer();
		startTask();
		cateId = Integer.parseInt(CommonUtils.getValueOfSharedPreferences(this,
				"categoryid", "1"));
		Log.i(TAG, "cateId--->" + cateId);

		Log.i("Karel", "CommonData.isServiceStart : "
				+ CommonData.IS_SERVICE_START);
		// getBgmPath has to run before startMusicService because it is what sets musicPath.
		if (!CommonData.IS_SERVICE_START) {
			this.getBgmPath();
			this.startMusicService(musicPath, cateId);
		}

		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		if (isResolution1080()) {
			setContentView(R.layout.exercise_no_1);
		} else {
			setContentView(R.layout.exercise_no);
		}
		// init must run before onStart, since initView writes into the views it looks up.
		init();
		currentStep = Integer.valueOf(CommonUtils
				.getValueOfSharedPreferences(this, "lastclick", "1"));
		Log.i(TAG, "最后点击的动作Id" + currentStep);

		stepNumber = Integer.valueOf(CommonUtils.getValueOfSharedPreferences(
				this, "stepNumberAll", "4"));
		Log.i(TAG, "锻炼步骤的个数" + stepNumber);

		Intent it = getIntent();
		exeTime = it.getIntExtra("exeTime", 0); // 锻炼时长

		endFlage = it.getIntExtra("endFlage", 0);
		totalStep = it.getIntExtra("totalStep", 1);

		Log.i(TAG, "传递过来的totalStep" + totalStep);
		mpath = it.getStringExtra("path2"); // 路径
		Log.i(TAG, "得到的路径" + mpath);

		stepId = it.getIntExtra("stepId", 1);
		Log.i(TAG, "传递过来的stepId@" + stepId);

		// The default is the field's own value, which is 0 on a new instance, so a missing extra
		// means a new step.
		mtime = it.getIntExtra("mtime", mtime);
		Log.i(TAG, "播放的次数" + mtime);
		courseName = it.getStringExtra("course");
		Log.i(TAG, "传递过来的动作ID和课程名称@@@" + stepId + courseName);
	}

	@Override
	protected void onStart() {
		Log.i(TAG, "onStart");
		// endFlage counts finished steps and goes up only on a step's last group, or when there is
		// just one group. It and stepId move once per screen, not again on a return from the
		// background.
		if ((mtime == 1  || totalStep ==1) && !stepCounted) {
			endFlage++;
		}
		Log.i(TAG, "onStart------>" + endFlage);

		// A new step moves stepId on by one and wraps past stepNumber; with stepNumber 4, stepId 4
		// becomes 5 and then 1. If the result equals the lastclick step from preferences, initView
		// is not called.
		if (mtime == 0) {
			if (!stepCounted) {
				stepId++;
			}
			if (stepId != currentStep) {
				if (stepId <= stepNumber) {
					Log.i(TAG, "stepId@@"+stepId);
					initView(mpath+stepId);
				} else {
					stepId = 1;
					initView(mpath+stepId);
				}
			}
		} else {
			initView(mpath+stepId);
		}
		stepCounted = true;
		super.onStart();
	}

	@Override
	protected void onStop() {

		// The Handler clears this flag just before it opens the rest or end screen, so that stop
		// leaves the music alone. Any other stop finds it true and stops the music service, and
		// the flag is set back to true for the next stop.
		if (CommonData.IS_HOME_PRESSED) {
			Intent serverIntent = new Intent();
			serverIntent.setAction("com.valrino.fitness.service.MUSIC_SERVICE");
			serverIntent.setPackage(getPackageName());
			this.stopService(serverIntent);
			Log.i(TAG, "onStop");
		}
		CommonData.IS_HOME_PRESSED = true;
		super.onStop();
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		// Only the ticks stop. time keeps its value, so the countdown continues from where it was
		// once onResume schedules a new Timer.
		timer.cancel();
		super.onPause();
	}

	/**
	 * 改写物理按键——返回的逻辑
	 */

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Back stops the music and opens the end screen with the seconds exercised so far,
		// clearing the activities above it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent serverIntent = new Intent();
			serverIntent.setAction("com.valrino.fitness.service.MUSIC_SERVICE");
			serverIntent.setPackage(getPackageName());
			this.stopService(serverIntent);
			Intent it = new Intent(ExerciseNoActivity.this,
					ExerciseEndActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.putExtra("exeTime", exeTime);
			startActivity(it);
			finish();
		}

		return super.onKeyUp(keyCode, event);
	}

	private void init() {
		tvTitle01 = (TextView) findViewById(R.id.exe_no_title_tv01);
		tvTitle02 = (TextView) findViewById(R.id.exe_no_title_tv02);
		tvConent = (TextView) findViewById(R.id.exe_no_content);
		proTime = (TextView) findViewById(R.id.exe_no_pro_time1);
		gifView = (ImageView) findViewById(R.id.exe_no_gifPlay);
		pro = (ImageView) findViewById(R.id.exe_no_pro_iv);

		bgmDao = new BgmDao(this);
		timeDialog = new TimeDialog(this, R.style.Translucent_NoTitle_NoBg);
	}

	/**
	 * Replaces text with the file's non-empty lines, decoded as GBK. The list is cleared first, so
	 * on an IOException it keeps only the lines read before the error.
	 */
	public void readTextFile(String path) {
		FileInputStream fis = null;
		BufferedReader br = null;
		try {
			text.clear();
			fis = new FileInputStream(path);
			br = new BufferedReader(new InputStreamReader(fis, "GBK"));
			String str = null;
			while ((str = br.readLine()) != null) {
				Log.i(TAG, "内容-->" + str);
				if (!("").equals(str)) {
					text.add(str);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化数据
	 */
	public void initView(String path) {
		// The step directory holds config.txt plus frames 0.jpg, 1.jpg and so on. The loop runs
		// over the entry count minus one, and frame i takes line i of config.txt as its duration
		// in milliseconds. For example, 5 entries give frames 0 to 3.
		animationDrawable = new AnimationDrawable();
		animationDrawable.setOneShot(false);
		readTextFile(path + "/" + "config.txt");
		file = new File(path);
		String[] picPath = file.list();
		Log.i(TAG, "读取帧动画的时间路径---->" + path + "/" + "config.txt");

		for (int i = 0; i < picPath.length - 1; i++) {
			Drawable drawable = BitmapDrawable.createFromPath(path + "/" + i
					+ ".jpg");
			Log.i(TAG, "@--->" + path + "/" + i + ".jpg" + drawable);
			String tempDuration = text.get(i);
			Log.i(TAG, "--->" + tempDuration + i);
			int duration = Integer.valueOf(tempDuration);
			Log.i(TAG, "duration---->" + duration);
			animationDrawable.addFrame(drawable, duration);
		}

		Log.i(TAG, "要读取文件的路径" + mpath + stepId + ".txt");
		readTextFile(mpath + stepId + ".txt");

		// content is reused for every step, so it is emptied here or the previous step's text
		// would stay.
		content.setLength(0);
		for (int i = 1; i < text.size(); i++) {
			String temp = text.get(i);
			content.append(temp);
		}

		gifView.setImageDrawable(animationDrawable);
		String title01 = text.get(0);
		tvTitle01.setText(title01);
		if (mtime == 0) {
			tvTitle02.setText("第1/" + totalStep + "组");
		} else {
			tvTitle02.setText("第" + (totalStep - mtime + 1) + "/" + totalStep
					+ "组");
		}
		tvConent.setText(content);

	}

	public void startTask() {// 用handler实现计时器效果

		// The first tick comes after one second and then one every second. The TimerTask runs on
		// the Timer's own thread, so it only posts a message and the Handler changes the views on
		// the main thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mhandler.sendEmptyMessage(0);
			}
		}, 1000, 1000);
	}

	private Handler mhandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 0) {
				time--;// 剩余秒数
				exeTime++;// 总锻炼的时长
				proTime.setText("还剩" + time + "秒");
				animationDrawable.start();
				Log.i(TAG, "time" + time);
				// The progress bar is time × 7 pixels wide, or × 10 at 1080 resolution. For
				// example, 45 seconds left at the lower resolution gives 315 pixels, and the width
				// shrinks to 0 at the end.
				int itime = DisplayUtil.getInstance().isResolution1080() ? 10
						: 7;
				int left = time * itime;
				ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(left,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				pro.setLayoutParams(lp);

				if (time == 0) {

					Log.i(TAG, "handler中endFlage@" + endFlage);
					Log.i(TAG, "handler中totalStep@" + totalStep);
					Log.i(TAG, "锻炼时长@@" + exeTime);
					// A finished first group passes totalStep on as the group count, so the next
					// screen does not see 0.
					if (mtime == 0) {
						mtime = totalStep;
					}

					/* 所有步骤完成时锻炼结束 */

					if (endFlage == stepNumber) {
						Log.i(TAG, "结束锻炼");
						Intent serverIntent = new Intent();
						serverIntent.setAction("com.valrino.fitness.service.MUSIC_SERVICE");
						serverIntent.setPackage(getPackageName());
						ExerciseNoActivity.this.stopService(serverIntent);

						CommonData.IS_HOME_PRESSED = false;
						Intent it = new Intent(ExerciseNoActivity.this,
								ExerciseEndActivity.class);
						it.putExtra("exeTime", exeTime);
						Log.i(TAG, "锻炼结束后的跳转" + exeTime);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
						startActivity(it);
						finish();
					} else {
						// Clearing the flag keeps this activity's onStop from stopping the music
						// while the rest screen takes over. The step, group and music state are
						// handed over in extras.
						CommonData.IS_HOME_PRESSED = false;
						Intent it = new Intent(ExerciseNoActivity.this,
								TimeRest.class);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						it.putExtra("exeTime", exeTime);
						it.putExtra("totalStep", totalStep);
						it.putExtra("path2", mpath);
						it.putExtra("stepId", stepId);
						it.putExtra("mtime", mtime);
						it.putExtra("flag", false);
						it.putExtra("endFlage", endFlage);
						it.putExtra("courseName", courseName);
						it.putExtra("musicPath", musicPath);
						it.putExtra("cateId", cateId);
						startActivity(it);
						finish();
					}
				}

				// At 30 and at 20 seconds left, the dialog is shown with that number and closed
				// two ticks later.
				if (time == 30) {
					Log.i(TAG, "Goto TimeDialog");
					timeDialog.setTime(30);
					timeDialog.show();
				}
				if (time == 28) {
					Log.i(TAG, "GoodBye TimeDialog");
					timeDialog.cancel();
				}
				if (time == 20) {
					Log.i(TAG, "Goto TimeDialog");
					timeDialog.setTime(20);
					timeDialog.show();
				}
				if (time == 18) {
					Log.i(TAG, "GoodBye TimeDialog");
					timeDialog.cancel();
				}
				if (time == 10) {
					Log.i(TAG, "Goto TimeDialog");
					timeDialog.setTime(10);
					timeDialog.cancel();
				}
				if (time == 8) {
					Log.i(TAG, "GoodBye TimeDialog");
					timeDialog.dismiss();
				}

			}
		};
	};

	/**
	 * The background track is looked up by the roleId and courseId extras, with courseId
	 * defaulting to 2. The text "default" is sent to the service when no Bgm row is found.
	 */
	private void getBgmPath() {
		Intent intent = this.getIntent();
		roleId = intent.getStringExtra("roleId");
		courseId = intent.getIntExtra("courseId", 2);
		Log.i("ForBGM", "ExeNoAc roleId : " + roleId);
		Log.i("ForBGM", "ExeNoAc courseId : " + courseId);
		bgm = bgmDao.queryBgm(roleId, courseId);
		if (bgm != null)
			musicPath = bgm.getMusicPath();
		else
			musicPath = "default";
		Log.i(TAG, "musicPath : " + musicPath);
	}

	private void startMusicService(String musicPath, int cateId) {
		Log.i(TAG, "cateId&musicPath : " + cateId + "&" + musicPath);
		Intent serverIntent = new Intent();
		serverIntent.putExtra("cateId", cateId);
		serverIntent.putExtra("musicPath", musicPath);
		serverIntent.setAction("com.valrino.fitness.service.MUSIC_SERVICE");
		serverIntent.setPackage(getPackageName());
		this.startService(serverIntent);
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		// Cancelling the timer here stops any further ticks after the activity is gone. The fields
		// are set to null afterwards.
		if (text != null) {
			text.clear();
			text = null;
		}
		pro = null;
		mhandler = null;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		tvTitle01 = null;
		tvTitle02 = null;
		content = null;
		tvConent = null;
		courseName = null;
		file = null;
		animationDrawable.stop();
		animationDrawable = null;
		gifView = null;
		bgmDao = null;
		bgm = null;
		timeDialog = null;
		System.gc();
		super.onDestroy();
	}
}
