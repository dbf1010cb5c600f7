/*
 * Shares one AsyncHttpClient across callers; getInstance is synchronized and creates a new client
 * only when the field is null.
 */
package com.android.asm.update;

import com.loopj.android.http.AsyncHttpClient;

public class HttpClientHolder {

	private static AsyncHttpClient instance = new AsyncHttpClient();

	public static synchronized AsyncHttpClient getInstance() {

		if (instance != null) {

			return instance;

		} else {

			instance = new AsyncHttpClient();

			return instance;

		}

	}
}
