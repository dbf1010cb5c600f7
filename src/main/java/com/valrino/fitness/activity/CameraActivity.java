/*
 * Takes one photo with camera 0 and stores it as an exercise record for the role, course and stage
 * passed in the intent extras roleId, courseId and node. The surface callback opens the camera and
 * starts its preview when the SurfaceView's surface is created, and releases it when the surface
 * goes away; onDestroy releases it too if it is still held. isPreview gates each shot: onKeyDown
 * clears it before takePicture, and myJpegCallback sets it again after saving the JPEG, writing
 * the record and finishing. A hint toast is shown over and over from a timer thread until
 * toastFlag is cleared by a successful save or by onStop.
 */
package com.valrino.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.valrino.fitness.common.CommonData;
import com.valrino.fitness.database.dao.ExerciseRecordDao;
import com.valrino.fitness.manager.entity.ExerciseRecord;
import com.valrino.fitness.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraActivity extends CommonActivity {
	
	private static final String TAG = "Jordan";
	
	private boolean isPreview = false;
	private Camera camera;
	private String roleId;
	private int courseId;
	private int node;
	private SimpleDateFormat sdf;
	private ExerciseRecordDao recDao;
	private Toast toastStart;
	/**
	 * Written on the UI thread and read in the timer thread's loop; volatile makes the cleared
	 * value visible there, so the loop ends.
	 */
	private volatile boolean toastFlag = true;
	private String photoPath;
	
	private SurfaceView sView;
	private SurfaceHolder surfaceHolder;

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	//拍照的回调函数
	Camera.PictureCallback myJpegCallback = new Camera.PictureCallback() {
	
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Log.i(TAG, "--------------------");
			
			Bitmap mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			String date = sdf.format(new Date());
			// Files go under RES_PATH_PHOTOS + roleId + "/" + courseId and are named by the
			// current day in yyyy-MM-dd, so a second photo on the same day gets the same file name
			// and replaces the first.
			File dpath = new File(CommonData.RES_PATH_PHOTOS + roleId + "/" + courseId);
			Log.i(TAG, dpath.getPath());
			FileUtils.setFolder(dpath.getPath());
			File file = new File(dpath, date + ".jpg");
			photoPath = dpath + "/" + date + ".jpg";
			Log.i(TAG, file.getPath());
			try {
				FileOutputStream fos = new FileOutputStream(file); 
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				
				ExerciseRecord rec = new ExerciseRecord();
				rec.setCourseId(courseId);
				rec.setRoleId(roleId); 
				rec.setRecordDate(date);
				
				rec.setStage(node);
				rec.setPhotoPath(photoPath);		
				
				
				// hasCurRecord decides between inserting a new record and updating the photo path
				// of the existing one.
				if (!recDao.hasCurRecord(rec)) {
					recDao.insertExRec(rec);
				} else {
					recDao.updateCurWeightPhotoPath(rec);
				}
				// Clearing toastFlag ends the timer thread's show loop before the toast is
				// cancelled; the saved message then replaces it and the activity finishes.
				toastFlag = false;
				closeToast();
				Toast.makeText(CameraActivity.this, "照片已保存", Toast.LENGTH_SHORT).show();
				finish();
				
				Log.i(TAG, "OK");
			} catch (Exception e) {
				e.printStackTrace();
				Log.i(TAG, "OOPS");
			}
			// takePicture leaves the preview stopped; restarting it and setting isPreview lets the
			// picture key work again.
			camera.stopPreview();
			camera.startPreview();
			isPreview = true;
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent it = getIntent();
		roleId = it.getStringExtra("roleId");
		courseId = it.getIntExtra("courseId", -1);
		node = it.getIntExtra("node", -2);
		
		// Day-only format: it becomes both the photo file name and the record date.
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		recDao = new ExerciseRecordDao(this);
		
		// The toast is built before execToast schedules its task, because the timer thread calls
		// show on it after 1000 ms.
		initToast();
		execToast();
		
		// requestWindowFeature must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.camera);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point outSize = new Point();
		display.getSize(outSize);
		sView = (SurfaceView) findViewById(R.id.sView);
		surfaceHolder = sView.getHolder();
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			public void surfaceCreated(SurfaceHolder holder) {
				camera = Camera.open(0);
				Camera.Parameters parameters = camera.getParameters();
				List<Camera.Size> lstPreview = parameters.getSupportedPreviewSizes();
				Camera.Size sizePreview = lstPreview.get(0);
				parameters.setPreviewSize(790, 444);
				parameters.setPreviewFrameRate(5);
				parameters.setPreviewFormat(PixelFormat.JPEG);
				List<Camera.Size> lstPhoto = parameters.getSupportedPictureSizes();
				Camera.Size sizePhoto = lstPhoto.get(0);

				try {
					// If attaching the preview fails, isPreview stays false and the picture key
					// does nothing here.
					camera.setPreviewDisplay(holder);
					camera.startPreview();
					isPreview = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Releasing here and nulling the field keeps onDestroy from releasing a second
				// time and makes onKeyDown ignore the picture key.
				if (camera != null) {
					camera.release();
				}
				camera = null;
				Log.i("Destory", "Jordan surfaceDestroyed");
			}
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		// Back opens PlanActivity and closes this screen; the hint loop stops once onStop clears
		// toastFlag.
		case KeyEvent.KEYCODE_BACK:
			Intent it = new Intent();
			it.setClass(this, PlanActivity.class);
			startActivity(it);
			toastStart.cancel();
			finish();
			Log.i(TAG, "back");
			break;
		
		case KeyEvent.KEYCODE_1:
		case KeyEvent.KEYCODE_ENTER:
			Log.i(TAG, "here");
			// A repeat count of 0 means holding the key takes a single picture. Without a camera, or
			// while a picture is being taken (the preview is off until its callback), the key falls
			// through to super.
			if (camera != null && isPreview && event.getRepeatCount() == 0 ) {
				Log.i(TAG, "***************");
				isPreview = false;
				camera.takePicture(null, null, myJpegCallback);
				return true;
			}
			break;
			
		default:
			Log.i(TAG, "there");
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initToast() {
		View v;
		// isResolution1080 picks between the two toast layouts.
		if (isResolution1080()) {
			v = getLayoutInflater().inflate(R.layout.camera_toast_1, null);
		} else {
			v = getLayoutInflater().inflate(R.layout.camera_toast, null);
		}
		TextView toastText = (TextView) v.findViewById(R.id.toast_message);
		toastText.setText(" 按确定或OK键拍照 ");
		toastStart = new Toast(this);
		// Shown at the bottom, 100 px up, with the long duration; the timer loop keeps showing it
		// again.
		toastStart.setGravity(Gravity.BOTTOM, 0, 100);
		toastStart.setDuration(Toast.LENGTH_LONG);
		toastStart.setView(v);
	}
	
	protected void onStop() {
		// Clearing the flag stops the timer thread's show loop when the activity leaves the
		// screen.
		toastFlag = false;
		super.onStop();
	}
	
	/** Keeps showing the hint toast until toastFlag is cleared. **/
	private void execToast() {
		// The task runs once, 1000 ms after scheduling, and calls show() on the timer thread over
		// and over until toastFlag becomes false; then it ends the timer and its thread.
		Timer t = new Timer();
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				while(toastFlag){
					toastStart.show();
				}
				t.cancel();
			}
		};
		t.schedule(tt, 1000);
	}
	
	private void closeToast() {
		toastStart.cancel();
	}
	
	protected void onDestroy() {
		// surfaceDestroyed may already have released and nulled the camera; the null check keeps
		// it from being released twice.
		if (camera != null) {
			camera.release();
		}
		camera = null;
		recDao = null;
		sdf = null;
		surfaceHolder = null;
		sView = null;
		photoPath = null;
		toastStart.cancel();
		toastStart = null;
		System.gc();
		Log.i("Destory", "Jordan onDestroy");
		super.onDestroy();
	}

}
