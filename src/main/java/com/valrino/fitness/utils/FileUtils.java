/*
 * Helpers for paths and streams, also used to save a downloaded APK while a ProgressDialog follows
 * the bytes written. createFileToSd and createFileToLoc both make the parent folders and hand over
 * to write. write copies in 4 KB chunks, puts the running total on the dialog, closes both streams
 * and then dismisses the dialog. The dialog's maximum has to be set before this, as
 * NetUtils.connectUrl does.
 */
package com.valrino.fitness.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.valrino.fitness.common.CommonData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public static void setFolder(String path) {
		// mkdirs creates missing parents too; its result is ignored, so an existing folder and one
		// that cannot be made both pass without error.
		new File(path).mkdirs();
	}

	public static boolean isExits(String path) {
		return new File(path).exists();
	}

	public static boolean deleteFile(String path) {
		// File.delete removes only files or empty folders and returns false otherwise.
		return new File(path).delete();
	}

	public static byte[] readStream(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// Reads until end of stream, then closes the caller's stream.
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		return bos.toByteArray();
	}

	public static File getFileFromBytes(byte[] data, String path) throws IOException {
		File file = new File(path);
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(data);
		fos.close();
		return file;
	}

	/**
	 * 把下载的 APK 写到 SD 卡上的 path
	 */
	public static void createFileToSd(InputStream download, ProgressDialog pb, String path) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		write(download, pb, new FileOutputStream(file));
	}

	/**
	 * 没有 SD 卡时把下载的 APK 写到应用的 files 目录(UpdateServer.installApk 在那里找)
	 */
	public static void createFileToLoc(InputStream download, ProgressDialog pb, Context context) throws IOException {
		File file = new File(CommonData.RES_PATH_DOWNLOAD, CommonData.APK_NAME);
		file.getParentFile().mkdirs();
		write(download, pb, new FileOutputStream(file));
		// 安装程序要能读到这个文件
		file.setReadable(true, false);
	}

	private static void write(InputStream is, ProgressDialog pb, OutputStream os) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		int total = 0;
		try {
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
				total += len;
				// The running total, not the chunk length, so the bar reaches the file length at
				// the end.
				pb.setProgress(total);
			}
		} finally {
			os.close();
			is.close();
		}
		// Reached only when the copy succeeds; if it throws, the streams are still closed but the
		// dialog stays up.
		pb.dismiss();
	}
}
