/*
 * Background thread that asks the update server whether a newer APK exists. It stores the reply's
 * fields in the activity, fetches the APK's size when an update is offered, and then posts message
 * 2001 so SplashHandler continues on the UI thread. The fields written here are read only after
 * that message.
 */
package com.android.asm.view;

import android.os.Message;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpStatus;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.download.DebugLog;
import com.android.download.DeviceInfo;
import com.android.asm.update.CommonData2;

class UpdateInfoThread extends Thread {

	final SplashActivity activity;

	private String url;

	public UpdateInfoThread(SplashActivity a, SplashHandler handler, String u) {
		activity = a;
		// Replaces the activity's handler with the one given. checkApkUpdate passes the activity's
		// own handler.
		activity.handler = handler;
		url = u;
	}

	/**
	 * Returns the Content-Length header value, -1 when that header is absent or an exception
	 * occurs, or -2 for status 400 and above. Scanning starts at header index 1 because
	 * HttpURLConnection keeps the status line at index 0.
	 */
	private long getContentLength() {
		HttpURLConnection conn = null;
		long fileSize = -1;
		try {
			URL url = new URL(activity.downloadUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(5000);
			conn.setRequestProperty("User-Agent", "Liter");

			int code = conn.getResponseCode();
			if (code < HttpStatus.SC_BAD_REQUEST) {
				int itcount = 1;
				do {
					String key = conn.getHeaderFieldKey(itcount);
					if (key != null) {
						if (key.equalsIgnoreCase("Content-Length")) {
							fileSize = Integer.parseInt(conn.getHeaderField(key));
							break;
						}
						itcount++;
					} else {
						break;
					}
				} while (true);
				if (conn != null) {
					conn.disconnect();
				}
			} else {
				conn.disconnect();
				return -2;
			}
		} catch (Exception e) {
			DebugLog.printException(e);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return fileSize;
	}

	/**
	 * Reads the whole reply byte by byte and parses it as JSON. Each of the version, sdk, url and
	 * sign keys is copied on its own, so a missing key leaves the others set and keeps the earlier
	 * value for itself.
	 */
	private String checkUpdate(String downloadAddress) {
		JSONObject jsonObject = null;
		try {
			URL url = new URL(downloadAddress);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(128);
			int current;
			do {
				current = bis.read();
				if (current == -1)
					break;
				baf.append((byte) current);
			} while (true);
			bis.close();
			is.close();
			if (conn != null) {
				conn.disconnect();
			}
			// Decoded with the platform default charset.
			String jsonString = new String(baf.toByteArray());
			DebugLog.logInfo(SplashActivity.logTag, jsonString);
			try {
				jsonObject = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// the version info is only read from a valid response
			if (jsonObject != null) {
				try {
					activity.remoteVersion = jsonObject.getString("version");
				} catch (JSONException e) {
					DebugLog.printException(e);
				}
				try {
					activity.remoteSdk = jsonObject.getString("sdk");
				} catch (JSONException e) {
					DebugLog.printException(e);
				}
				try {
					activity.downloadUrl = jsonObject.getString("url");
				} catch (JSONException e) {
					DebugLog.printException(e);
				}
				try {
					activity.signature = jsonObject.getString("sign");
					// apkFileName is set only when the reply has a sign value.
					SplashActivity.apkFileName = CommonData2.packageName + "=" + activity.signature + ".apk";
				} catch (JSONException e) {
					DebugLog.printException(e);
				}
			}
		} catch (MalformedURLException e) {
			DebugLog.printException(e);
		} catch (IOException e) {
			DebugLog.printException(e);
		}
		if (activity.remoteVersion == null && activity.remoteSdk == null) {
			return null;
		}
		// An update is offered when either the remote version is above versionCode or the remote
		// sdk is above maxLimit. For example, remote 13 against local 12 returns the URL even when
		// the two sdk values are equal.
		if (Integer.valueOf(activity.remoteVersion) <= CommonData2.versionCode
				&& Integer.valueOf(activity.remoteSdk) <= CommonData2.maxLimit) {
			// already up to date, old downloads are no longer needed
			DeviceInfo.deleteFilesWithPrefix(SplashActivity.downloadPath, CommonData2.packageName);
		} else {
			// Without a parsed reply nothing is offered, even if the defaults or earlier values
			// would compare higher.
			if (jsonObject != null) {
				return activity.downloadUrl;
			}
		}
		return null;
	}

	@Override
	public void run() {
		// The return value overwrites the url stored during the check, so downloadUrl stays
		// non-null only when an update is offered.
		activity.downloadUrl = checkUpdate(url);
		if (activity.downloadUrl != null) {
			activity.apkSize = getContentLength();
		}
		Message msg = Message.obtain();
		msg.what = 2001;
		// The message is sent whether or not an update was found. SplashHandler then decides
		// between the dialog and the resource upgrade.
		activity.handler.sendMessage(msg);
	}
}
