/*
 * Reads and writes string preferences in one private SharedPreferences file, opened by name again
 * on every call.
 */
package com.valrino.fitness.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的偏好设置，都存在同一个文件里
 */
public class CommonUtils {

	public static final String PREFERENCES_NAME = "fitness";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void addToSharedPreferences(Context context, String key, String value) {
		// commit() writes to storage before it returns, so the value is saved when this call ends;
		// its boolean result is dropped.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static String getValueOfSharedPreferences(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}
}
