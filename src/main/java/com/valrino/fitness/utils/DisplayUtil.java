/*
 * One lazily created instance serves the whole process, and getInstance(Context) replaces its
 * stored context on every call. isResolution1080 reads that context's display metrics, or the
 * system ones while no context was given.
 */
package com.valrino.fitness.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕分辨率判断；没有 context 时读系统的显示参数
 */
public class DisplayUtil {

	private static DisplayUtil instance;

	private Context context;

	private DisplayUtil() {
	}

	public static synchronized DisplayUtil getInstance(Context context) {
		DisplayUtil util = getInstance();
		util.context = context;
		return util;
	}

	public static synchronized DisplayUtil getInstance() {
		if (instance == null) {
			instance = new DisplayUtil();
		}
		return instance;
	}

	public boolean isResolution1080() {
		DisplayMetrics dm = context != null ? context.getResources().getDisplayMetrics()
				: Resources.getSystem().getDisplayMetrics();
		// True only for exactly 1920 wide by 1080 high, so a screen reported as 1080 by 1920
		// answers false.
		return dm.widthPixels == 1920 && dm.heightPixels == 1080;
	}
}
