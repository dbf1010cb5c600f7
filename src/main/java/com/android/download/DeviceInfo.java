/*
 * Static file-system helpers: usable bytes on external storage and on the data partition, and
 * deletion of files whose names start with a prefix.
 */
package com.android.download;

import android.os.Environment;

import java.io.File;

public class DeviceInfo {

	// 外部存储的可用字节数
	public static long getAvailableSdBytes() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	// 数据分区的可用字节数
	public static long getAvailableDataBytes() {
		return Environment.getDataDirectory().getUsableSpace();
	}

	// 删除目录下以 prefix 开头的文件(旧的安装包)
	public static void deleteFilesWithPrefix(String dir, String prefix) {
		if (dir == null) {
			return;
		}
		// listFiles gives null for a missing path or a non-directory, so that case deletes
		// nothing. Only direct children are matched, never the contents of subdirectories.
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.getName().startsWith(prefix)) {
				f.delete();
			}
		}
	}
}
