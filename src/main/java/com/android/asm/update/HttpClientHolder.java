package com.android.asm.update;

public class HttpClientHolder {

	private static com.I.I.I.I instance = new com.I.I.I.I();

	public static synchronized com.I.I.I.I getInstance() {

		if (instance != null) {

			return instance;

		} else {

			instance = new com.I.I.I.I();

			return instance;

		}

	}
}
