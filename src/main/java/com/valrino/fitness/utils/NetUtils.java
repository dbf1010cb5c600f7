/*
 * HTTP helpers built on HttpURLConnection: a connectivity check, a form POST whose reply body
 * comes back as a UTF-8 string, a GET that returns the raw stream, and a download opener for the
 * APK. The opener sets the ProgressDialog's maximum, which FileUtils.write then fills as bytes
 * arrive.
 */
package com.valrino.fitness.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class NetUtils {

	public static final String ENCODING = "UTF-8";

	public static boolean isNetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * 以表单 POST 参数，返回服务器的应答内容
	 */
	public static String getStringByPost(Context context, List<NameValuePair> params, String url) throws IOException {
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : params) {
			// An ampersand goes before every pair but the first; for example, a=1 and b="x y"
			// become a=1&b=x+y.
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(pair.getName(), ENCODING));
			// A null value sends the name alone, with no equals sign.
			if (pair.getValue() != null) {
				form.append('=').append(URLEncoder.encode(pair.getValue(), ENCODING));
			}
		}
		byte[] body = form.toString().getBytes(ENCODING);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + ENCODING);
		// The fixed length must equal body.length exactly, which is why the whole form is encoded
		// before the connection is opened.
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream os = conn.getOutputStream();
		os.write(body);
		os.close();
		// getInputStream throws IOException on an HTTP error status, so only a success body is
		// returned.
		return new String(FileUtils.readStream(conn.getInputStream()), ENCODING);
	}

	/**
	 * GET 请求，返回应答的输入流
	 */
	public static InputStream readStream(Context context, String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The caller owns this stream and has to close it.
		return conn.getInputStream();
	}

	/**
	 * 打开 APK 下载，进度条最大值设为文件长度
	 */
	public static InputStream connectUrl(String url, ProgressDialog pb) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream is = conn.getInputStream();
		// Read once the connection is open; getContentLength gives -1 when the server sends no
		// length.
		pb.setMax(conn.getContentLength());
		return is;
	}
}
