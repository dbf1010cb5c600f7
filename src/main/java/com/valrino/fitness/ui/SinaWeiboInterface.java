/*
 * Posts a share text as an HTTP form on a new thread and reports the outcome to one listener on
 * the main thread. shareWeibo starts the thread and post sends the request. post turns the reply
 * into RSP_SUCCESS or RSP_FAILED, and an I/O error also gives RSP_FAILED. The Handler then passes
 * that code as the message's what to onResult.
 */
package com.valrino.fitness.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Shares a text on Weibo. The Weibo service itself is not rebuilt: the text is posted (form field
 * "status") to the stand-in social endpoint SHARE_URL, and HTTP 200 counts as shared.
 */
public class SinaWeiboInterface {

	private static final String TAG = "SinaWeiboInterface";
	private static final String SHARE_URL = "http://weibo.example/share";
	// reported to the listener: 100 shared, 101 not
	private static final int RSP_SUCCESS = 100;
	private static final int RSP_FAILED = 101;

	private WeiboListener mListener;
	private Handler mHandler;

	public interface WeiboListener {
		void onResult(int rsp);
	}

	public SinaWeiboInterface(Activity activity) {
		// Bound to the activity's main looper, so onResult runs on the UI thread whichever thread
		// sends the message.
		mHandler = new Handler(activity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The listener is read when the message arrives; if none is set, the result is
				// dropped.
				if (mListener != null) {
					mListener.onResult(msg.what);
				}
			}
		};
	}

	public void setWeiboListener(WeiboListener listener) {
		mListener = listener;
	}

	/**
	 * Posts text on a background thread; the result reaches the listener on the main thread.
	 */
	public void shareWeibo(final String text) {
		// Each call starts its own thread, so several shares can run at once, and their results
		// arrive in the order they finish.
		new Thread() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(post(text));
			}
		}.start();
	}

	private int post(String text) {
		HttpURLConnection conn = null;
		try {
			// URL-encoding keeps spaces, '&' and non-ASCII characters from breaking the form
			// field; "a b&c" is sent as status=a+b%26c.
			byte[] body = ("status=" + URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(SHARE_URL).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// getResponseCode blocks until the reply arrives. Any code but 200, such as 201 or
			// 500, counts as failed.
			int code = conn.getResponseCode();
			Log.i(TAG, "share response " + code);
			return code == HttpURLConnection.HTTP_OK ? RSP_SUCCESS : RSP_FAILED;
		} catch (IOException e) {
			Log.e(TAG, "share failed", e);
			return RSP_FAILED;
		} finally {
			if (conn != null) {
				// Runs on every path, including an exception thrown after the connection was
				// opened.
				conn.disconnect();
			}
		}
	}
}
