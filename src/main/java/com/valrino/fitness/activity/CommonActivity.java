/*
 * Base activity whose one helper asks the DisplayUtil instance, built from the application
 * context, for isResolution1080.
 */
package com.valrino.fitness.activity;

import android.app.Activity;

import com.valrino.fitness.utils.DisplayUtil;

/**
 * 所有界面的父类
 */
public class CommonActivity extends Activity {

	public boolean isResolution1080() {
		return DisplayUtil.getInstance(getApplicationContext()).isResolution1080();
	}
}
