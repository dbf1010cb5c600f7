/*
 * Gates all logging on a flag that init sets from the presence of a marker file on external
 * storage. Before init runs, or when the file is missing, every method does nothing.
 */
package com.android.download;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DebugLog {

	private static boolean openLog = false;
	
	// 外部存储根目录下存在 debugco 文件时才输出日志
	public static void init() {
		File file = new File(Environment.getExternalStorageDirectory()+"/debugco");
		openLog = file.exists();
	}
	
	public static void printException(Exception e) {
		if(openLog) {
			e.printStackTrace();
		}
	}
	
	public static void logInfo(String tag, String msg){
		if(openLog) {
			Log.i(tag, msg);
		}
	}

	public static void logError(String tag, String msg){
		if(openLog) {
			Log.e(tag, msg);
		}
	}
}
