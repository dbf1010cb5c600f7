/*
 * Runs one timed exercise step. It plays a frame animation built from a step folder's images,
 * shows a title and description read from a text file, runs a back-camera preview, and counts down
 * from 60 seconds. A Timer thread posts message 0 every second to mhandler on the main thread,
 * which updates the countdown, the progress bar and the TimeDialog. At zero it opens
 * ExerciseEndActivity or TimeRest and passes the counters on as extras. onCreate reads those
 * counters, onStart picks the step folder and builds the views, onResume starts the timer and
 * music service, and onPause cancels the timer.
 */
package com.valrino.fitness.activity;

import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrino.fitness.common.CommonData;
import com.valrino.fitness.database.dao.BgmDao;
import com.valrino.fitness.manager.entity.Bgm;
import com.valrino.fitness.utils.CommonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ExerciseCamera extends CommonActivity {
	public final String TAG = "ExerciseCamera";
	private int currentStep;// 刚点击的那个动作
	private int stepNumber;// 组数
	private int courseId; // 课程ID
	private Drawable bg;// 界面背景
	private String roleId; // 头像ID

	private SurfaceView surface;
	private Camera camera;

	private ViewGroup layout;
	private ImageView gifView;
	private ImageView pro;
	private TextView proTime;

	private String courseName;
	private TextView tvTitle01;
	private TextView tvTitle02;

	private TextView tvConent;

	/**
	 * Counts finished steps. It arrives and leaves as the "endFlage" extra, and the run ends when
	 * it equals stepNumber.
	 */
	private int endFlage = 0;// 标志结束锻炼的次数

	private int exeTime = 0;
	private StringBuffer content = new StringBuffer();
	private Timer timer; // 定时器
	// 弹出的对话框
	private TimeDialog timeDialog;

	/**
	 * Seconds left in this step. Only the handler changes it, so after a pause and resume the
	 * countdown continues from where it stopped.
	 */
	private int time = 60;
	/**
	 * Step repeats left, read from the "mtime" extra; the default of 2 stays if the extra is
	 * missing. initView shows totalStep - mtime + 1 as the set number: totalStep 3 and mtime 1
	 * give "第3/3组".
	 */
	private int mtime = 2;// 动作累计次数
	private int totalStep;// 该课程下的动作总数（包括动作和休息）
	private int stepId;// 获取该次的动作id

	private String musicPath;
	private String mpath;
	private File file;

	private ArrayList<String> text = new ArrayList<String>();

	private AnimationDrawable animationDrawable;// 帧动画

	// 音乐
	private BgmDao bgmDao;
	private Bgm bgm;
	private int cateId;
	/**
	 * Set at the end of the first onStart so that later onStart calls, such as a return from the
	 * background, do not count the step again.
	 */
	private boolean stepCounted;// onStart 已计过本步骤

	// 每秒一次的倒计时处理
	private Handler mhandler = new Handler() {
		// Each tick adds one second to exeTime and takes one from time, so the two move together.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				time--;
				exeTime++;
				proTime.setText("还剩" + time + "秒");
				animationDrawable.start();// 开始播放
				Log.i(TAG, "time" + time);
				// The bar width is 9 px per second left: 60 gives 540, 30 gives 270, and it
				// reaches 0 at the end.
				int Length = time * 9;
				ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(Length, // 定义图片的宽度
						ViewGroup.LayoutParams.WRAP_CONTENT// 定义图片的高度
						);
				pro.setLayoutParams(params);
				if (time == 0) {
					// A count of 0 is refilled to totalStep before it is sent on to TimeRest.
					if (mtime == 0) {
						mtime = totalStep;
					}
					// When the finished-step count reaches stepNumber, the music stops and the end
					// screen gets the total exercise time.
					if (endFlage == stepNumber) {
						Log.i(TAG, "结束锻炼");
						// STOP
						Intent serverIntent = new Intent();
						serverIntent
								.setAction("com.valrino.fitness.service.MUSIC_SERVICE");
						serverIntent.setPackage(getPackageName());
						stopService(serverIntent);
						// Cleared so that onStop, which runs as this screen leaves, does not stop
						// the music a second time.
						CommonData.IS_HOME_PRESSED = false;
						// STOP END
						Intent intent = new Intent(ExerciseCamera.this,
								ExerciseEndActivity.class);
						intent.putExtra("exeTime", exeTime);
						Log.i(TAG, "锻炼结束后的跳转" + exeTime);
						startActivity(intent);
						finish();
					} else {
						// Cleared so that onStop keeps the music playing through the rest screen.
						// The extras carry every counter that onCreate reads back when this screen
						// is opened again.
						CommonData.IS_HOME_PRESSED = false;
						Intent intent = new Intent(ExerciseCamera.this,
								TimeRest.class);
						intent.putExtra("exeTime", exeTime);
						intent.putExtra("totalStep", totalStep);
						intent.putExtra("endFlage", endFlage);
						intent.putExtra("path2", mpath);// 该动作sd下的路径
						intent.putExtra("flag", true);
						intent.putExtra("stepId", stepId);
						intent.putExtra("mtime", mtime);
						intent.putExtra("courseName", courseName);
						intent.putExtra("musicPath", musicPath);
						intent.putExtra("cateId", cateId);
						startActivity(intent);
						finish();
					}
				}

				// Each dialog is shown for two ticks, for example from 30 to 28.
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
		}
	};

	@Override
	protected void onPause() {
		// The background is dropped while the screen is hidden and set again in onResume. A
		// cancelled Timer cannot be scheduled again, so onResume creates a new one.
		layout.setBackgroundDrawable(null);
		if (bg != null) {
			bg.setCallback(null);
			bg = null;
		}
		timer.cancel();
		super.onPause();
	}

	@Override
	protected void onStart() {
		Log.i(TAG, "onStart");
		// Runs on every onStart, including a return from the background, but the count and stepId
		// move only the first time.
		if ((mtime == 1 || totalStep == 1) && !stepCounted) {
			endFlage++;
		}
		Log.i(TAG, "onStart------>" + endFlage);
		// With no repeats left, the next step is loaded. stepId wraps back to 1 past stepNumber:
		// with stepNumber 4, stepId 4 becomes 5 and then 1. When stepId equals the last clicked
		// step, no view is built here.
		if (mtime == 0) {
			if (!stepCounted) {
				stepId++;
			}
			if (stepId != currentStep) {
				if (stepId <= stepNumber) {
					Log.i(TAG, "stepId@@" + stepId);
					initView(mpath + stepId);
				}

				else {
					stepId = 1;
					initView(mpath + stepId);
				}

			}
		} else {
			initView(mpath + stepId);
		}
		stepCounted = true;
		super.onStart();
	}

	/**
	 * Must run after setContentView because it looks up views by id. The surface callback opens
	 * the camera once the preview surface exists.
	 */
	private void init() {
		tvTitle01 = (TextView) findViewById(R.id.exe_cam_title01);
		tvTitle02 = (TextView) findViewById(R.id.exe_cam_title02);
		tvConent = (TextView) findViewById(R.id.exe_cam_content2);
		layout = (ViewGroup) findViewById(R.id.exe_cam_layout);
		gifView = (ImageView) findViewById(R.id.exe_cam_gifPlay);
		pro = (ImageView) findViewById(R.id.exe_cam_pro_iv);
		proTime = (TextView) findViewById(R.id.exe_no_pro_time1);
		// 摄像头
		surface = (SurfaceView) findViewById(R.id.exe_cam_surface);
		surface.getHolder().addCallback(new SurfaceCallback());

		bgmDao = new BgmDao(this);
		timeDialog = new TimeDialog(this, R.style.Translucent_NoTitle_NoBg);
	}

	/**
	 * courseId defaults to 2. When no Bgm row matches, musicPath becomes "default".
	 */
	private void getBgmPath() {
		// 获取roleId和courseId
		Intent intent = this.getIntent();
		roleId = intent.getStringExtra("roleId");
		courseId = intent.getIntExtra("courseId", 2);
		bgm = bgmDao.queryBgm(roleId, courseId);
		if (bgm != null) {
			musicPath = bgm.getMusicPath();
		} else {
			musicPath = "default";
		}
		Log.i(TAG, "musicPath : " + musicPath);
	}

	// 音乐的service
	private void startMusicService(String musicPath, int cateId) {
		Log.i(TAG, "cateId&musicPath : " + cateId + "&" + musicPath);
		Intent serverIntent = new Intent();
		serverIntent.putExtra("cateId", cateId);
		serverIntent.putExtra("musicPath", musicPath);
		serverIntent
				.setAction("com.valrino.fitness.service.MUSIC_SERVICE");
		serverIntent.setPackage(getPackageName());
		this.startService(serverIntent);
	}

	/**
	 * The timer's first tick comes one second after resume. Music starts only when
	 * CommonData.IS_SERVICE_START is false. Integer.parseInt throws if the "categoryid" preference
	 * is not a number.
	 */
	protected void onResume() {
		bg = getResources().getDrawable(R.drawable.exe_camera_bg);
		layout.setBackgroundDrawable(bg);
		timer = new Timer();
		startTask();

		cateId = Integer.parseInt(CommonUtils.getValueOfSharedPreferences(this,
				"categoryid", "1"));
		Log.i(TAG, "cateId--->" + cateId);

		// MUSIC
		Log.i("Rowan", "CommonData.isServiceStart : "
				+ CommonData.IS_SERVICE_START);
		if (!CommonData.IS_SERVICE_START) {
			getBgmPath();
			startMusicService(musicPath, cateId);
		}
		// MUSIC END

		super.onResume();
	}

	/**
	 * The 1080 layout is chosen when isResolution1080 returns true. currentStep and stepNumber
	 * come from preferences, with defaults 1 and 4. The counters and mpath come from the intent
	 * that opened this screen.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isResolution1080()) {
			setContentView(R.layout.exercise_camera_1);
		} else {
			setContentView(R.layout.exercise_camera);
		}
		init();
		currentStep = Integer.valueOf(CommonUtils.getValueOfSharedPreferences(
				this, "lastclick", "1"));
		Log.i(TAG, "最后点击的动作Id" + currentStep);
		stepNumber = Integer.valueOf(CommonUtils.getValueOfSharedPreferences(
				this, "stepNumberAll", "4"));
		Intent intent = getIntent();
		exeTime = intent.getIntExtra("exeTime", 0);
		endFlage = intent.getIntExtra("endFlage", 0);
		totalStep = intent.getIntExtra("totalStep", 1);
		Log.i(TAG, "传递过来的totalStep" + totalStep);
		mpath = intent.getStringExtra("path2");
		Log.i(TAG, "得到的路径" + mpath);
		stepId = intent.getIntExtra("stepId", 1);
		Log.i(TAG, "传递过来的stepId@" + stepId);
		mtime = intent.getIntExtra("mtime", mtime);
		Log.i(TAG, "播放的次数" + mtime);
		courseName = intent.getStringExtra("course");
		Log.i(TAG, "传递过来的动作ID和课程名称@@@" + stepId + courseName);
	}

	/**
	 * 读取txt文件内容，按行存入text
	 * 
	 * @param path
	 *            想要读取的文件路径
	 */
	public void readTextFile(String path) {
		// The list is cleared first, so it holds only this file's lines. On an IOException it
		// keeps the lines read so far, which may be none. The file is decoded as GBK.
		text.clear();
		FileInputStream fis = null;
		BufferedReader reader = null;
		try {
			String temp;
			fis = new FileInputStream(path);
			reader = new BufferedReader(new InputStreamReader(fis, "gbk"));
			while ((temp = reader.readLine()) != null) {
				text.add(temp);
				Log.i(TAG, "文本中的内容" + temp);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Expects a folder holding config.txt and frames named 0.jpg, 1.jpg and so on. The frame count
	 * is the number of folder entries minus one, with config.txt counted as an entry: config.txt
	 * plus 0.jpg to 4.jpg give 6 entries and 5 frames. Line i of config.txt is frame i's duration
	 * in milliseconds, so the file needs at least as many lines as there are frames.
	 */
	public void initView(String path) {
		// 帧动画
		animationDrawable = new AnimationDrawable();
		animationDrawable.setOneShot(false);
		readTextFile(path + "/" + "config.txt");
		// 确定路径下有多少张图片（这里只有路径下除了文件夹，其他的都是图片）
		file = new File(path);
		String[] picPath = file.list();
		Log.i(TAG, "读取帧动画的时间路径---->" + path + "/" + "config.txt");
		// 执行添加到帧动画中
		for (int i = 0; i < picPath.length - 1; i++) {
			Drawable drawable = BitmapDrawable.createFromPath(path + "/" + i
					+ ".jpg");
			Log.i(TAG, "@--->" + path + "/" + i + ".jpg" + drawable);
			String tempDuration = (String) text.get(i);
			Log.i(TAG, "--->" + tempDuration + i);
			int duration = Integer.valueOf(tempDuration);
			Log.i(TAG, "duration---->" + duration);
			animationDrawable.addFrame(drawable, duration);
		}
		// 话和内容
		Log.i(TAG, "要读取文件的路径" + mpath + stepId + ".txt");
		// 文件路径
		readTextFile(mpath + stepId + ".txt");
		content.setLength(0);
		for (int i = 1; i < text.size(); i++) {
			String temp = (String) text.get(i);
			content.append(temp);
		}
		gifView.setImageDrawable(animationDrawable);
		String title01 = (String) text.get(0);
		tvTitle01.setText(title01);
		// A count of 0 is shown as the first set.
		if (mtime == 0) {
			tvTitle02.setText("第1/" + totalStep + "组");
		} else {
			tvTitle02.setText("第" + (totalStep - mtime + 1) + "/" + totalStep
					+ "组");
		}
		tvConent.setText(content);
	}

	public void startTask() {
		// The task runs on the Timer's own thread, so it only posts a message. The handler then
		// updates the views on the main thread, after one second and every second after that.
		timer.schedule(new TimerTask() {
			public void run() {
				mhandler.sendEmptyMessage(0);
			}
		}, 1000, 1000);
	}

	/**
	 * The camera is released here too, in case surfaceDestroyed has not already done so.
	 */
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		if (bg != null) {
			bg.setCallback(null);
			bg = null;
		}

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
		gifView = null;
		layout.setBackgroundDrawable(null);
		layout = null;
		timeDialog = null;
		if (camera != null) {
			camera.release();
		}
		camera = null;
		surface = null;

		System.gc();
		super.onDestroy();
	}

	/**
	 * When the flag is still true, no screen change cleared it, for example when the Home key was
	 * pressed, so the music stops. The flag is then set back to true so the next stop defaults to
	 * stopping the music.
	 */
	protected void onStop() {
		//MUSIC
		if (CommonData.IS_HOME_PRESSED == true) {
			Intent serverIntent = new Intent();
			serverIntent
					.setAction("com.valrino.fitness.service.MUSIC_SERVICE");
			serverIntent.setPackage(getPackageName());
			this.stopService(serverIntent);
			Log.i(TAG, "onStop");
		}
		CommonData.IS_HOME_PRESSED = true;
		super.onStop();
		Log.i(TAG, "onStop");
		//STOP END
	}

	/**
	 * Back ends the workout early. The music stops, the end screen gets the time so far, and the
	 * camera is released before finish. The key is still passed to super.
	 */
	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {

		// 结束锻炼处理，音乐停止
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// STOP
			Intent serverIntent = new Intent();
			serverIntent
					.setAction("com.valrino.fitness.service.MUSIC_SERVICE");
			serverIntent.setPackage(getPackageName());
			this.stopService(serverIntent);
			// STOP END

			Intent intent = new Intent(ExerciseCamera.this,
					ExerciseEndActivity.class);
			intent.putExtra("exeTime", exeTime);
			startActivity(intent);
			if (camera != null) {
				camera.release();
			}
			camera = null;
			finish();

		}

		return super.onKeyUp(keyCode, event);

	}

	/**
	 * Ties the camera's lifetime to the preview surface: it opens on create and is released on
	 * destroy.
	 */
	private class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The preview size is fixed at 790x444. The first supported preview and picture sizes
			// are only logged.
			camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
			Camera.Parameters parameters = camera.getParameters();
			List<Camera.Size> previewSizeList = parameters.getSupportedPreviewSizes();
			Camera.Size previewSizes = previewSizeList.get(0);
			parameters.setPreviewSize(790, 444);
			Log.i("out", previewSizes.width + "--------" + previewSizes.height);
			parameters.setPreviewFrameRate(5); // 预览的帧频

			// 3、设置图片格式和分辨率
			parameters.setPreviewFormat(ImageFormat.JPEG); // 设置图片的格式
			// 获得当前设备支持的图片分辨率
			List<Camera.Size> pictureSizeList = parameters.getSupportedPictureSizes();
			Camera.Size pictureSizes = pictureSizeList.get(0);
			Log.i("out", pictureSizes.width + "!!" + pictureSizes.height);
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {
				camera.release();
			}
			camera = null;
		}
	}
}
