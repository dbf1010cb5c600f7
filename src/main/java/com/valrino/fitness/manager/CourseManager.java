/*
 * Checks one stored course for an update and makes sure its zipped resources are downloaded and
 * unpacked, replying through the caller's Handler. requestInfo needs the course in the local
 * database. Result code 1 leads to downloadCourseRes, which either replies at once or queues the
 * zip, and the download listener then unpacks it and replies. Each reply carries the caller's flag
 * in what and a STATE_ constant in arg1. The flag, handler, course id and file paths are shared
 * fields, so a new call overwrites those of one still running.
 */
package com.valrino.fitness.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valrino.fitness.common.CommonData;
import com.valrino.fitness.database.dao.CourseDao;
import com.valrino.fitness.database.dao.PlanDao;
import com.valrino.fitness.entity.FitnessCourse;
import com.valrino.fitness.entity.FitnessStage;
import com.valrino.fitness.entity.result.Result;
import com.valrino.fitness.manager.entity.DownLoadFlie;
import com.valrino.fitness.server.CommonRequestData;
import com.valrino.fitness.server.DownLoadServer;
import com.valrino.fitness.server.MainServer;
import com.valrino.fitness.server.request.GetCourseUpdateRequest;
import com.valrino.fitness.utils.FileUtils;
import com.valrino.fitness.utils.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CourseManager {
	public static final String TAG = "CourseManager";
	public static final int STATE_SUCCESS = 100;
	public static final int STATE_DOWNLOAD_FAIL = 101;
	public static final int STATE_ACCESS_SERVER_FAIL = 102;
	public static final int STATE_TIMEOUT = 103;
	
	private Handler mHandler;
	private int mRspFlag;
	private CourseDao mCourseDao;
	private PlanDao mPlanDao;
	private String mResFile;
	private int mCourseid;
	private String mFileName;
	
	private MainServer mMainServer;
	private DownLoadServer mDownLoadServer;
	
	public CourseManager(Context context) {
		mCourseDao = new CourseDao(context);
		mPlanDao = new PlanDao(context);
		mMainServer = new MainServer(context);
		mDownLoadServer = new DownLoadServer(context);
	}
	
	/**
	 * Sends the course's stored update number with its id. A course missing from the database is
	 * answered at once with STATE_ACCESS_SERVER_FAIL, and no request is made.
	 */
	public void requestInfo(int courseid, int rspFlag, Handler handler) {
		this.mRspFlag = rspFlag;
		this.mHandler = handler;
		mCourseid = courseid;
		FitnessCourse fc = this.getCourse(courseid);//查找本地数据库是否有课程
		if(fc != null) {
			GetCourseUpdateRequest req = new GetCourseUpdateRequest(CommonRequestData.getUSER_ID(), CommonRequestData.getROLE_ID(), String.valueOf(courseid), String.valueOf(fc.getUpdateNum()));
			mMainServer.setOnServerListener(mOnServerListener);
			mMainServer.requestServer(MainServer.REQUEST_STATE_GET_COURSE_UPDATE, req);
		} else {
			Log.e(TAG, "requestInfo no course in db!");
			Message msg = new Message();
			msg.what = mRspFlag;
			msg.arg1 = STATE_ACCESS_SERVER_FAIL;
			mHandler.sendMessage(msg);
		}
	}
	
	public FitnessCourse getCourse(int id) {
		return mCourseDao.queryCourseById(id);
	}
	
	private MainServer.OnServerListener mOnServerListener = new MainServer.OnServerListener() {
		@Override
		public void onResult(Result result, int rspFlag) {
			Message msg = new Message();
			msg.what = mRspFlag;
			if(result != null) {
				switch (result.getResultCode()) {
				// The course is read again by the stored id, so the zip URL comes from the
				// database, not from the result.
				case 1:
					FitnessCourse course = mCourseDao.queryCourseById(mCourseid);
					downloadCourseRes(course);
					break;
					
                // Any other code, like a null result below, ends the flow with
                // STATE_ACCESS_SERVER_FAIL.
                default:
                	msg.arg1 = STATE_ACCESS_SERVER_FAIL;
    				mHandler.sendMessage(msg);
                	break;
				}
			} else {
				msg.arg1 = STATE_ACCESS_SERVER_FAIL;
				mHandler.sendMessage(msg);
			}
		}
	};
	
	private DownLoadServer.OnDownLoadListener mOnDownLoadListener = new DownLoadServer.OnDownLoadListener() {
		@Override
		public void onResult(boolean isFinish) {
			Log.d(TAG, "download result:" + isFinish);
			Message msg = new Message();
			msg.what = mRspFlag;
			// Success needs both a finished download and an extraction without exceptions. The zip
			// is deleted only after it is unpacked; a failed extraction leaves it on disk and
			// reports STATE_DOWNLOAD_FAIL.
			if(isFinish) {
				try {	
					Log.d(TAG, "download ZipUtil.ectract:" + mResFile);
					ZipUtil.ectract(mResFile, mFileName + "/");
					FileUtils.deleteFile(mResFile);
					msg.arg1 = STATE_SUCCESS;
				} catch (Exception e) {
					e.printStackTrace();
					msg.arg1 = STATE_DOWNLOAD_FAIL;
				}
			} else {
				msg.arg1 = STATE_DOWNLOAD_FAIL;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	private void downloadCourseRes(FitnessCourse course) {
		String url = course.getZipUrl();
		String fileExt = url.substring(url.lastIndexOf("."));
		// For example, course 7 with a ".zip" URL downloads to RES_PATH_COURSES + "course7.zip"
		// and unpacks into RES_PATH_COURSES + its name + "/".
		String filename = CommonData.RES_PATH_COURSES + course.getCourseName();
		String zipFile = CommonData.RES_PATH_COURSES + "course" + course.getId() + fileExt;
		Log.d(TAG, "downloadCourseRes file:" + zipFile + " ,filename:" + filename);
		// A path that resolves outside RES_PATH_COURSES ends the flow with STATE_DOWNLOAD_FAIL
		// before any file is touched.
		if(!isInFolder(CommonData.RES_PATH_COURSES, filename) || !isInFolder(CommonData.RES_PATH_COURSES, zipFile)) {
			Log.e(TAG, "downloadCourseRes invalid path");
			Message msg = new Message();
			msg.what = mRspFlag;
			msg.arg1 = CourseManager.STATE_DOWNLOAD_FAIL;
			mHandler.sendMessage(msg);
			return;
		}
		// An existing unpack folder counts as done, so STATE_SUCCESS is sent without downloading,
		// even after the server reported an update.
		if(!FileUtils.isExits(filename)) {
			// These paths must be set before startDownLoad, because the listener reads them to
			// unpack and delete the zip.
			mResFile = zipFile;
			mFileName = filename;
			DownLoadFlie dlf = new DownLoadFlie(url, zipFile);
			mDownLoadServer.setOnDownLoadListener(mOnDownLoadListener);//设置下载监听器
			mDownLoadServer.clearDownLoadFile();
			mDownLoadServer.addDownLoadFile(dlf);//将下载的资源添加到队列中
			mDownLoadServer.startDownLoad();
		} else {
			Log.e(TAG, "downloadCourseRes res is exist");
			Message msg = new Message();
			msg.what = mRspFlag;
			msg.arg1 = CourseManager.STATE_SUCCESS;
			mHandler.sendMessage(msg);
		}
	}
	
	private static boolean isInFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Keeps the minutes of the last stage with the given mark, e.g. marks 1 (10 min) and 2 (20
	 * min) with stageMark 2 give 20; no match gives 0.
	 */
	public int getExciseTime(int planid, int stageMark) {
		int time = 0;
		ArrayList<FitnessStage> arrFs = mPlanDao.queryPlanById(String.valueOf(planid));
		for(FitnessStage fs : arrFs) {
			if(fs.getStageMark() == stageMark) {
				time = fs.getStageMins();
			}
		}
		return time;
	}
}
