/*
 * Runs a timed rest screen between exercise steps, showing three tips from TipDao while an image
 * rotates for 30 seconds and a Timer counts time down once a second. Each tick runs on the Timer
 * thread and only posts to mhandler, which writes the remaining seconds into the label on the
 * activity's thread. When the rotation ends, jump() passes the step state on to the camera or the
 * non-camera exercise screen. Back is ignored early in the rest; later it leads to the end screen
 * and clears flag so the animation end does not also jump. Music is restarted on resume and
 * stopped on stop unless jump() cleared IS_HOME_PRESSED first.
 */
package com.valrino.fitness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrino.fitness.common.CommonData;
import com.valrino.fitness.database.dao.TipDao;
import com.valrino.fitness.manager.entity.Tip;

import java.util.Timer;
import java.util.TimerTask;

public class TimeRest extends CommonActivity {

	private final String TAG = "TimeRest";
	private TextView mtv;
	/**
	 * Remaining rest seconds; 30 ticks of one second, matching the 30000 ms rotation.
	 */
	private int time=30;
	private ImageView miv;
	private Timer timer;
	private Animation ani;
	private int endFlage;
	private int Id;
	private int playTime;
	private int exeTime;
	private boolean mflag;
	private String path;
	private static int NUM=1;
	/**
	 * Cleared by the back key so that onAnimationEnd does not also call jump().
	 */
	private Boolean flag=true;
	/**
	 * Created on the thread that builds the activity; message 0 is sent from the Timer thread, and
	 * the mtv check covers a tick arriving after onDestroy nulls the view.
	 */
	private Handler mhandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0&&mtv!=null){
				mtv.setText(time+"秒");
			}
		}

	};
	private TextView txtHealth;
	private TextView txtDiet;
	private TextView txtLoseWeight;
	private TipDao tipDao;
	private Tip tip;
	private int totalStep;
	private String courseName;
	private String musicPath;
	private int cateId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(isResolution1080()){
			setContentView(R.layout.time_rest_1);
		} else {
			setContentView(R.layout.time_rest);
		}
		
		Intent it=getIntent();
		exeTime = it.getIntExtra("exeTime", 0);
		// The default is the field itself, still 0 here.
		totalStep=it.getIntExtra("totalStep", totalStep);
		endFlage=it.getIntExtra("endFlage", 1);
		Id=it.getIntExtra("stepId", 1);
		// Defaults to 2; jump() lowers it by one before passing it on.
		playTime=it.getIntExtra("mtime", 2);
		path=it.getStringExtra("path2");
		courseName=it.getStringExtra("courseName");
		musicPath=it.getStringExtra("musicPath");
		cateId=it.getIntExtra("cateId", 0);
		mflag=it.getBooleanExtra("flag", false);
		
		// Rotates 0 to 180 degrees around the horizontal center, at 93% of the image height.
		ani=new RotateAnimation(0f,180f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.93f);
		miv=(ImageView)this.findViewById(R.id.time_rest_iv);
		mtv=(TextView)this.findViewById(R.id.time_rest_tv);
		txtHealth = (TextView) findViewById(R.id.rest_txt_health);
		txtDiet = (TextView) findViewById(R.id.rest_txt_diet);
		txtLoseWeight = (TextView) findViewById(R.id.rest_txt_lose_weight);
		
		tipDao = new TipDao(this);
		// Each result is dereferenced at once, so every tip type must return a tip or this throws.
		tip = tipDao.queryTipByType("Health");
		txtHealth.setText(tip.getContent());
		tip = tipDao.queryTipByType("Diet");
		txtDiet.setText(tip.getContent());
		tip = tipDao.queryTipByType("LoseWeight");
		txtLoseWeight.setText(tip.getContent());
		
		ani.setDuration(30000);
		ani.setRepeatCount(0);
		miv.startAnimation(ani);
		timer=new Timer();
		// First tick after 1 s, then every 1 s; time stops at 0 rather than going negative.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if(time>0){
					time--;
					mhandler.sendEmptyMessage(0);
				}
			}
		}, 1000, 1000);
		
		ani.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// False only when the back key has already left this screen.
				if(flag){
					jump();
				}
			
			}
			
		});
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back is consumed while time is 20 to 30, i.e. the first ten or so ticks; after 11
			// ticks time is 19 and back is handled.
			if(time>=20){
				return true;
			}
			flag=false;
			Intent it=new Intent(this,ExerciseEndActivity.class);
			it.putExtra("exeTime", exeTime);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}
	
	public void jump(){
		// Cleared so the onStop caused by this switch does not stop the music service.
		CommonData.IS_HOME_PRESSED = false;
		Intent it ;
		if(mflag){
			it = new Intent(this,ExerciseCamera.class);
		}else{
			it = new Intent(this,ExerciseNoActivity.class);
		}
		it.putExtra("stepId", Id);
		// Never below 0; for example 2 is passed on as 1, and 0 stays 0.
		if(playTime>0){
			playTime--;
		}
		it.putExtra("exeTime", exeTime);
		it.putExtra("totalStep",totalStep);
		it.putExtra("path2", path);
		it.putExtra("mtime", playTime);
		it.putExtra("endFlage", endFlage);
		it.putExtra("course", courseName);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("DevTag" , "CommonData.isServiceStart : " + CommonData.IS_SERVICE_START);
		// Starts the music only when the shared flag says the service is not running.
		if(!CommonData.IS_SERVICE_START){
			startMusicService(musicPath , cateId);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Still true means the stop was not caused by jump(), so the music service is stopped; it
		// is then set back to true for the next stop.
		if (CommonData.IS_HOME_PRESSED) {
			Intent serverIntent = new Intent();
			serverIntent
					.setAction("com.valrino.fitness.service.MUSIC_SERVICE");
			serverIntent.setPackage(getPackageName());
			stopService(serverIntent);
			Log.i(TAG, "onStop");
		}
		CommonData.IS_HOME_PRESSED = true;
		
	}
	
	@Override
	protected void onDestroy() {
		ani=null;
		miv.clearAnimation();
		miv=null;
		mtv=null;
		// Cancelled before mhandler is nulled so no later tick posts to it.
		timer.cancel();
		timer=null;
		mhandler=null;
		tip=null;
		tipDao=null;
		System.gc();
		
		super.onDestroy();
	}
	
	private void startMusicService(String musicPath , int cateId){
		Log.i(TAG, "cateId&musicPath : " + cateId + "&" + musicPath);
		Intent serverIntent = new Intent();
		serverIntent.putExtra("cateId" , cateId);
		serverIntent.putExtra("musicPath" , musicPath);
		
		serverIntent.setAction("com.valrino.fitness.service.MUSIC_SERVICE");
		// Limiting the intent to this package makes the action resolve only within this app.
		serverIntent.setPackage(getPackageName());
		startService(serverIntent);
	}
	
}
