/*
 * Runs under the given thread name, sleeps for DELAY milliseconds and then ends; run does nothing
 * else.
 */
package com.android.download;

import android.content.Context;

/**
 * 登录界面启动的定时线程: 按给定名字运行, 等待一小段时间后结束.
 * It changes nothing on the screen, checks no licence and reaches no network.
 */
public class DelayedEatThread extends Thread {

	private static final long DELAY = 1000;

	public DelayedEatThread(String name, Context context) {
		super(name);
	}

	@Override
	public void run() {
		try {
			sleep(DELAY);
		} catch (InterruptedException e) {
			// An interrupt ends the wait early, and run then returns normally.
			DebugLog.printException(e);
		}
	}
}
