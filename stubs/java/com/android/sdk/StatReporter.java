package com.android.sdk;

import android.app.Activity;

/**
 * Stand-in for the outside usage-statistics SDK that SplashActivity reports to. The real SDK is a
 * remote service that is not rebuilt here: this stand-in only counts the calls, so the splash runs.
 */
public class StatReporter {

	static Activity activity;
	static int sessions;
	static int appStarts;

	public static void init(Activity a) {
		activity = a;
	}

	public static void startSession() {
		sessions++;
	}

	public static void reportAppStart() {
		appStarts++;
	}
}
