/*
 * Holds process-wide settings in static fields that other classes read directly. The fields cover
 * screen size from the activity's display, the app's version from the package manager, and a few
 * keys parsed from a text config opened through ResourceLoader. readDisplayMetrics and loadConfig
 * each fill their own fields and can run in either order; readDisplayMetrics also keeps the
 * activity reference. Until the matching step succeeds, fields keep their initial values:
 * versionCode 1, touchMode TOUCH_OFF, variant empty.
 */
package com.android.asm.update;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.android.download.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;

public class CommonData2 {
	/**
	 * Root of the per-app data folders; ResourceLoader appends the package name and "sres/" to it
	 * to find downloaded resources.
	 */
	public static final String DATA_DIR = Environment.getDataDirectory()
			+ "/data/";

	public static String gameTitle;
	public static int versionCode = 1;
	public static String versionName;

	public static int TOUCH_OFF = 0;
	public static int TOUCH_ON = 1;
	public static int touchMode = TOUCH_OFF;

	public static String variant = "";
	public static int maxLimit = 99999;
	public static int screenHeight;
	public static int screenWidth;
	public static String packageName;

	public static ToastHandler handler;

	public static Activity activity;

	public static void readDisplayMetrics(Activity act) {
		activity = act;
		DisplayMetrics metric = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
		DebugLog.logInfo("CommonData",
				"Resolution: " + screenWidth + "x" + screenHeight);
	}

	/**
	 * Version fields are filled first; if the package lookup fails they keep their defaults and
	 * parsing still goes on. The config is then read line by line, each line trimmed and matched
	 * by prefix; the first matching prefix wins and unknown lines are skipped.
	 */
	public static void loadConfig(Activity context, String configName) {
		packageName = context.getPackageName();
		try {
			PackageInfo packInfo = context.getPackageManager()
					.getPackageInfo(packageName,
							PackageManager.GET_META_DATA);
			if (packInfo != null) {
				versionCode = packInfo.versionCode;
				versionName = packInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		BufferedReader reader = ResourceLoader.openReader(context,
				configName);
		String line;
		while (true) {
			try {
				line = reader.readLine();
				if (line == null) {
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
			line = line.trim();
			if (line == null) {
				break;
			}
			// Lines starting with "code:" are recognised but their value is not used.
			if (line.startsWith("code:")) {
				continue;
			}
			if (line.startsWith("vary:")) {
				// The value is everything after the first colon, so "vary:a:b" gives "a:b".
				variant = line.substring(line.indexOf(":") + 1);
				continue;
			}
			if (line.startsWith("title:")) {
				gameTitle = line.substring(line.indexOf(":") + 1);
				continue;
			}
			// Any line starting with "touch" counts, and only a value ending in ":0" turns touch
			// off, so "touch:1", "touch:yes" or a bare "touch" all turn it on.
			if (line.startsWith("touch")) {
				if (line.endsWith(":0")) {
					touchMode = TOUCH_OFF;
				} else {
					touchMode = TOUCH_ON;
				}
				continue;
			}
		}

		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		DebugLog.logInfo("CommonData", "GAME_NAME: " + gameTitle);
		DebugLog.logInfo("CommonData", "PACKAGE_VARY: " + variant);
		DebugLog.logInfo("CommonData", "TOUCH: " + touchMode);
	}
}
