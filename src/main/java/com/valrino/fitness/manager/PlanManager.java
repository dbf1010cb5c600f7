/*
 * Downloads the user's fitness plans from the main server, writes their stages to the local plan
 * table, and then sends the caller's Handler a message with the given flag in what and arg1 left
 * at zero. getPlanStages reads the stored stages back by plan id.
 */
package com.valrino.fitness.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.valrino.fitness.database.dao.PlanDao;
import com.valrino.fitness.entity.FitnessPlan;
import com.valrino.fitness.entity.FitnessStage;
import com.valrino.fitness.entity.result.PlanResult;
import com.valrino.fitness.entity.result.Result;
import com.valrino.fitness.server.CommonRequestData;
import com.valrino.fitness.server.MainServer;
import com.valrino.fitness.server.request.GetPlanRequest;

import java.util.ArrayList;
import java.util.List;

public class PlanManager {
	public static final String TAG = "PlanManager";
	
	private Handler mHandler;
	private int mRspFlag;
	private PlanDao mPlanDao;
	private int mPlanid;

	private MainServer mMainServer;
	
	public PlanManager(Context context) {
		mMainServer = new MainServer(context);
		mPlanDao = new PlanDao(context);
	}

	public void requsetPlan(int planid, int rspFlag, Handler handler) {
		this.mRspFlag = rspFlag;
		this.mHandler = handler;
		this.mPlanid = planid;
		mMainServer.setOnServerListener(mOnServerListener);
		GetPlanRequest req = new GetPlanRequest(CommonRequestData.getUSER_ID(), CommonRequestData.getROLE_ID(), null);
		mMainServer.requestServer(MainServer.REQUEST_STATE_GET_PLAN, req);
	}
	
	private MainServer.OnServerListener mOnServerListener = new MainServer.OnServerListener() {
		@Override
		public void onResult(Result result, int rspFlag) {
			// Only result code 1 writes and replies; other codes and a null result send no
			// message, so a caller waiting on the flag hears nothing.
			if(result != null) {
				switch (result.getResultCode()) {
				case 1:
					PlanResult rslt = (PlanResult)result;
					writePlanToDb(rslt.getPlans(), mPlanid);
					Message msg = new Message();
					msg.what = mRspFlag;
					mHandler.sendMessage(msg);
					break;
					
                default:
                	break;
				}
			}
		}
	};
	
	private void writePlanToDb(List<FitnessPlan> plans, int planid) {
		// The PlanDao delAllCourse call runs before any insert, then every stage of every plan in
		// the reply is inserted in list order.
		mPlanDao.delAllCourse();
		for(FitnessPlan plan: plans) {
			for(FitnessStage fs : plan.getFstages()) {
				mPlanDao.insertPlan(fs);
			}
		}
	}
	
	public ArrayList<FitnessStage> getPlanStages(int id) {
		return mPlanDao.queryPlanById(String.valueOf(id));
	}
}
