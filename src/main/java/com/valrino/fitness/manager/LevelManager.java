/*
 * Fetches the user's info for one role from the main server and saves the fitness levels it
 * carries into the local level table. It then answers the caller's Handler with the caller's flag
 * in what and STATE_SUCCESS, STATE_NO_RECORD or STATE_FAILURE in arg1. getLevelByCourse and
 * getLevelByRole only query that table, so they see server data once a success message has
 * arrived.
 */
package com.valrino.fitness.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.valrino.fitness.database.dao.UserCourseLevelDao;
import com.valrino.fitness.entity.FitnessLevel;
import com.valrino.fitness.entity.result.Result;
import com.valrino.fitness.entity.result.UserInfoResult;
import com.valrino.fitness.manager.entity.CourseLevel;
import com.valrino.fitness.server.CommonRequestData;
import com.valrino.fitness.server.MainServer;
import com.valrino.fitness.server.request.CommonRequest;

import java.util.ArrayList;
import java.util.List;

public class LevelManager {
	public static final String TAG = "LevelManager";
	
	public static final int STATE_SUCCESS = 10;
	public static final int STATE_NO_RECORD = 11;
	public static final int STATE_FAILURE = 12;
	
	private Handler mHandler;
	private int mRspFlag;
	private String mRole;
	private int mCourseid;
	private UserCourseLevelDao mUserCourseLevelDao;
	private MainServer mMainServer;
	private List<FitnessLevel> arrFitnessLevel;

	public LevelManager(Context context) {
		mMainServer = new MainServer(context);
		mUserCourseLevelDao = new UserCourseLevelDao(context);
	}

	/**
	 * Role, course id, flag and handler are kept for the listener. The request itself carries only
	 * the user id and the given role.
	 */
	public void requsetLevelByCourse(String role, int courseid, int rspFlag, Handler handler) {
		this.mRspFlag = rspFlag;
		this.mHandler = handler;
		this.mCourseid = courseid;
		this.mRole = role;
		mMainServer.setOnServerListener(mOnServerListener);
		CommonRequest cr = new CommonRequest(CommonRequestData.getUSER_ID(), mRole);
		mMainServer.requestServer(MainServer.REQUEST_STATE_GET_USER_INFO, cr);
	}
	
	private MainServer.OnServerListener mOnServerListener = new MainServer.OnServerListener() {
		@Override
		public void onResult(Result result, int rspFlag) {
			Message msg = new Message();
			if(result != null) {
				switch (result.getResultCode()) {
				// Levels are written before the success message, so a handler that reads them next
				// sees the new rows.
				case 1:
					UserInfoResult ur = (UserInfoResult)result;
					arrFitnessLevel = ur.getUserInfo().getFitnessLevels();
					writeLevelsToDb(arrFitnessLevel, mRole, mCourseid);
					msg.what = mRspFlag;
					msg.arg1 = STATE_SUCCESS;
					mHandler.sendMessage(msg);
					break;

				// Result code 4 is reported as STATE_NO_RECORD, and nothing is written.
				case 4:
					//没有记录
					msg.what = mRspFlag;
					msg.arg1 = STATE_NO_RECORD;
					mHandler.sendMessage(msg);
					break;
					
				// Any other code, or a null result below, is reported as STATE_FAILURE.
				default:
					msg.what = mRspFlag;
					msg.arg1 = STATE_FAILURE;
					mHandler.sendMessage(msg);
					break;
				}
			} else {
				msg.what = mRspFlag;
				msg.arg1 = STATE_FAILURE;
				mHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Every level is stored under the same role and its own course. A null list writes nothing.
	 */
	private void writeLevelsToDb(List<FitnessLevel> fitnessLevels, String role, int courseid) {
		if(fitnessLevels != null) {
			for(FitnessLevel fl : fitnessLevels) {
				setLevel(role, courseid, fl);
			}
			return;
		}
	}
	
	/**
	 * Null is ignored. Rows for the role and the level's own course are deleted before its insert,
	 * so each course keeps one row.
	 */
	public void setLevel(String role, int courseid, FitnessLevel fitnessLevel) {
		if(fitnessLevel != null) {
			mUserCourseLevelDao.delLevelByCourse(role, fitnessLevel.getCourseId());
			mUserCourseLevelDao.insertCourseLevel(fitnessLevel);
		}
	}
	
	public CourseLevel getLevelByCourse(String role, int courseid){
		return mUserCourseLevelDao.queryLevelByCourse(role, courseid);
	}
	
	public ArrayList<CourseLevel> getLevelByRole(String role) {
		return mUserCourseLevelDao.queryLevelByRole(role);
	}
}
