/*
 * Runs the three getTips calls in order on its own thread once start() is called. The handler
 * hears only after all three have returned, so if a call throws, no message is sent.
 */
package com.valrino.fitness.utils;

import android.content.Context;
import android.os.Handler;

import com.valrino.fitness.common.CommonData;
import com.valrino.fitness.database.dao.TipDao;

/**
 * 把 assets 里的三类提示复制到数据库，完成后发送消息 1
 */
public class CopyTips extends Thread {

	private Handler handler;
	private Context context;

	public CopyTips(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void run() {
		TipDao tipDao = new TipDao(context);
		tipDao.getTips(CommonData.TIP_HEALTH);
		tipDao.getTips(CommonData.TIP_DIET);
		tipDao.getTips(CommonData.TIP_LOSE_WEIGHT);
		// The empty message arrives on the handler's looper thread, so a handler on the main
		// looper may touch views when it gets what = 1.
		handler.sendEmptyMessage(1);
	}
}
