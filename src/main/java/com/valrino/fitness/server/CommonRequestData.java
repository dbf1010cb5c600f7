/*
 * Holds process-wide request settings and the logged-in user's state, all in static fields shared
 * by every caller. The base URLs, app code and platform code are fixed, while user id, role id,
 * token and the login flag change through setters. It also builds device identity strings: a TV id
 * that falls back from serial number to Wi-Fi MAC to ANDROID_ID, the installed version name, and
 * URL-encoded manufacturer and model.
 */
package com.valrino.fitness.server;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.valrino.fitness.utils.DisplayUtil;

import java.net.URLEncoder;

public class CommonRequestData {
	public static final String TAG = "CommonRequestData";

	public final static String OS = "android";

	public final static String LOGIN_URL = "http://ucenter.service.example/usercenter/";
	public final static String SERVER_URL = "http://fitness.service.example/fitness/";
	public final static String RES_URL = "http://update.service.example/";

	public final static String APP_CODE = "fitness";

	/**
	 * Chosen once, when the class is first initialized; a later change in what the resolution
	 * check returns does not update it.
	 */
	public final static String PLATFORM_CODE = DisplayUtil.getInstance().isResolution1080() ? "general_1080p"
			: "general_720p";
	
	/**
	 * User and role ids start as empty strings, while the token stays null until setUserToken is
	 * called.
	 */
	private static String USER_ID = "";
	private static String ROLE_ID = "";
	private static String UserToken;
	
	/**
	 * Public and written directly by callers; the setters in this class never change it.
	 */
	public static boolean isLogin = false;

	public static String getUSER_ID() {
		return USER_ID;
	}

	public static void setUSER_ID(String uSER_ID) {
		USER_ID = uSER_ID;
	}

	public static String getROLE_ID() {
		return ROLE_ID;
	}

	public static void setROLE_ID(String rOLE_ID) {
		ROLE_ID = rOLE_ID;
	}
	
	public static String getUserToken() {
		return UserToken;
	}

	public static void setUserToken(String userToken) {
		UserToken = userToken;
	}
		
	public static String getTV_ID(Context context){
		String tvid = android.os.Build.SERIAL;
		// Without a serial number, fall back to the Wi-Fi MAC address, then (no MAC, or the fixed
		// placeholder that Android 6 and later return to apps) to ANDROID_ID
		if (tvid == null || tvid.equals(android.os.Build.UNKNOWN)){  
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
			WifiInfo info = wifi.getConnectionInfo();
			tvid  = info.getMacAddress();
			Log.d(TAG, "getTV_ID MAC tvid:" + tvid);
			
			if(tvid == null || tvid.equals("02:00:00:00:00:00")){
				tvid = android.provider.Settings.Secure.getString(context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
				Log.d(TAG, "getTV_ID Secure tvid:" + tvid);
			}
		}else{
			Log.d(TAG, "getTV_ID SERIAL tvid:" + tvid);
		}
		
		return tvid;
	}
	
	/**
	 * Returns null when the package manager cannot find this package, because the exception is
	 * only printed.
	 */
	public static String getVersion(Context context){
		String version = null;
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return version;
	}
	
	public static String getManufacturers(){
		String ms = Build.MANUFACTURER;
		// The one-argument encode uses the platform default charset and turns spaces into plus
		// signs, so "Foo Bar" becomes "Foo+Bar".
		return URLEncoder.encode(ms);
	}
	
	public static String getModel(){
		return URLEncoder.encode(android.os.Build.MODEL);
	}
	
	public static String getLoginUrl(){
		return LOGIN_URL;
	}
	
	public static String getServerUrl(){
		return SERVER_URL;
	}
	
	public static String getResUrl(){
		return RES_URL;
	}

}
