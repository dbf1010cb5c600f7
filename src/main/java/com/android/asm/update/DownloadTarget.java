/*
 * Describes one download target by name, folder, tag and count, and creates the folder when the
 * object is built.
 */
package com.android.asm.update;

import android.annotation.SuppressLint;

import java.io.File;

public class DownloadTarget {

	private String name;

	private String directory;

	private String tag;

	private int count;

	public DownloadTarget() {
		this("", "", "", 1);
	}

	@SuppressLint("NewApi")
	public DownloadTarget(String n, String d, String t, int c) {
		name = n;
		directory = d;
		tag = t;
		count = c;
		// If the folder is missing, mkdirs creates it, then everyone gets read and execute rights
		// and only the owner gets write rights.
		File dir = new File(directory);
		if (!dir.exists()) {
			dir.mkdirs();
			dir.setReadable(true, false);
			dir.setWritable(true, true);
			dir.setExecutable(true, false);
		}
	}

	public String getName() {
		return name;
	}

	public String getTag() {
		return tag;
	}

	public String getDirectory() {
		return directory;
	}
}
