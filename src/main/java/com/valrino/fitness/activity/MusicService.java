package com.valrino.fitness.activity;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.valrino.fitness.common.CommonData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Plays looping background music, either a chosen file or a bundled track.
 */
public class MusicService extends Service {
	/** TAG */
	private static final String TAG = "MusicService";

	private int cateId;// 传入参数
	private String musicPath;
	private MediaPlayer mp;
	private int mp3Id;// MP3 resource
	
	@Override
	public IBinder onBind(Intent intent) { 
		return null;
	}
	
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "MusicService onCreate");		
	}
	
	public void onStart(Intent intent, int startId){
		Log.i(TAG, "MusicService onStartCommand");
		Log.i("Avery", "Service 1 IS_SERVICE_START" +  CommonData.IS_SERVICE_START);
		// Later starts are ignored while the flag is set; only onDestroy clears it. A null intent
		// leaves it unset.
		if(!CommonData.IS_SERVICE_START) {
			if(intent != null) {
				// The caller must supply extras; a null bundle throws on getInt.
				Bundle bundle = intent.getExtras();
				
				cateId = bundle.getInt("cateId", 0);
				musicPath = bundle.getString("musicPath");
				
				Log.i("ForBGM", "Service cateId : " + cateId);
				Log.i("ForBGM", "Service musicPath : " + musicPath);
                
				// The chosen file is used only if the path is non-null, is not "default" and
				// exists. Otherwise cateId 6 plays onebyone and every other category plays course.
				if(musicPath != null && !musicPath.equals("default") 
						&& new File(musicPath).exists()) {
					try {
						FileInputStream fis = new FileInputStream(musicPath);
			    		mp = new MediaPlayer(); 
			    		mp.setDataSource(fis.getFD());
			    		fis.close();
			    		mp.prepare();
			    		Log.i("ForBGM", "MediaPlayer.create(this, mp3Id)");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}  
				} else {
				    // 转换音效
				    if(cateId != 6) {
				        mp3Id = R.raw.course;
				    } else {
				        mp3Id = R.raw.onebyone;
				    }
				    // create() returns null on failure, hence the null check below.
				    mp = MediaPlayer.create(this, mp3Id);
					Log.i("ForBGM", "Service MediaPlayer.create(this, mp3Id) : " + this.mp);
				}
				
				try {
					// If prepare() failed above, mp is unprepared, and start() throws the
					// IllegalStateException caught below.
					if(mp != null) {
					    mp.setLooping(true);
					    mp.start();
					    Log.i(TAG, "mp start");
					    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
					        public void onCompletion(MediaPlayer mp) {
					            mp.release();				        	
					        }				    	
					    });
					    // Falls back to the bundled track in a new player; returning false makes
					    // the completion listener release the failed one.
					    mp.setOnErrorListener(new MediaPlayer.OnErrorListener(){
					        public boolean onError(MediaPlayer mp, int what, int extra) {
					            if(cateId != 6) {
					                mp3Id = R.raw.course;
					            } else {
					                mp3Id = R.raw.onebyone;
					            }
					            // Kept in the field, so onDestroy stops and releases the fallback.
					            MusicService.this.mp = MediaPlayer.create(MusicService.this, mp3Id);
					            MusicService.this.mp.start();
					            Log.i(TAG, "I am mp , I hanve an error");
					            return false;
					        }
					    
					    });
					}
				} catch(IllegalStateException e) {
					e.printStackTrace();
					// onDestroy could not stop the unprepared player either, so it is released here.
					mp.release();
					mp = null;
				}
				
				// Set even when no player could be created.
				CommonData.IS_SERVICE_START = true;
			}
		}
		Log.i("Avery", "Service 2 IS_SERVICE_START : " +  CommonData.IS_SERVICE_START);
	}
	
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "MusicService onDestroy");
	    if(mp != null) {
	        mp.stop();
	        mp.release();
	        mp = null;
	    }
		CommonData.IS_SERVICE_START = false;
		Log.i("Avery", "Service 3 IS_SERVICE_START : " +  CommonData.IS_SERVICE_START);
	}
}
