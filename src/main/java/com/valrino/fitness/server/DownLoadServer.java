/*
 * Downloads a queued list of files from the resource server on a background thread and reports one
 * overall result. Callers queue DownLoadFlie entries, set a listener, then call startDownLoad.
 * Each entry's url is appended to the resource base URL, read fully into memory and written to its
 * path.
 */
package com.valrino.fitness.server;

import android.content.Context;
import android.util.Log;

import com.valrino.fitness.manager.entity.DownLoadFlie;
import com.valrino.fitness.utils.FileUtils;
import com.valrino.fitness.utils.NetUtils;

import java.io.InputStream;
import java.util.ArrayList;

public class DownLoadServer {
	public final static String TAG = "DownLoadServer";
	
	private OnDownLoadListener mOnDownLoadListener;
	private ArrayList<DownLoadFlie> mDownLoadFlie = new ArrayList<DownLoadFlie>();
	private Context mContext;
	
	public DownLoadServer(Context cxt){
		mContext = cxt;
	}
	
	public void setOnDownLoadListener(OnDownLoadListener onDownLoadListener){
		mOnDownLoadListener = onDownLoadListener;
	}
		
	public boolean startDownLoad(){
		boolean isSucess = false;
		
		// Without a listener no thread starts and false is returned, since the result would have
		// nowhere to go.
		if(mOnDownLoadListener != null){	
			RequestDownLoadThread thread = new RequestDownLoadThread();
			thread.start();
			isSucess = true;
		}
		
		return isSucess;
	}
	
	public void addDownLoadFile(DownLoadFlie dlf){
		mDownLoadFlie.add(dlf);
	}
	
	public void clearDownLoadFile(){
		mDownLoadFlie.clear();
	}
	
	public static interface OnDownLoadListener{
		void onResult(boolean isOK);
	}
	
	class RequestDownLoadThread extends Thread {
		@Override
		public void run() {
			try {
				for (DownLoadFlie df: mDownLoadFlie){
					String url = CommonRequestData.getResUrl() + df.getUrl();
					Log.d(TAG, "Download run url:" + url + ", file:" + df.getPath());
					InputStream is = NetUtils.readStream(mContext, url);  
			        byte[] data = FileUtils.readStream(is);
			        FileUtils.getFileFromBytes(data, df.getPath());  
				}
		        
				// Runs on the worker thread, not the caller's, once every queued file has been
				// written.
				mOnDownLoadListener.onResult(true);
	        	
			} catch (Exception ex) {
				ex.printStackTrace();
				// The first exception ends the loop, so later files are skipped.
				mOnDownLoadListener.onResult(false);
			}
		}	
	}

}
