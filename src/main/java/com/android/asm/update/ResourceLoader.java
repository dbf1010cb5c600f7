/*
 * Finds a resource by relative path, first under the app's data folder (DATA_DIR + package +
 * "/sres/") and then in the APK assets under "sres/". Bitmaps, raw streams and text readers all go
 * through resolvePath and the same file-then-asset order, so a downloaded file takes precedence
 * over the bundled one of the same name. Every opener returns null instead of throwing when
 * neither place yields the resource.
 */
package com.android.asm.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceLoader {

	// 先从应用数据目录加载资源，没有再从asset目录加载
	public static Bitmap loadBitmap(Context context, String resPath) {
		Bitmap bitmap = loadFileBitmap(context, resPath);
		if (bitmap == null) {
			bitmap = loadAssetBitmap(context, resPath);
		}
		return bitmap;
	}

	/**
	 * For "ui/bg.png" the file path is DATA_DIR + package + "/sres/ui/bg.png" and the asset path
	 * is "sres/ui/bg.png"; the flag picks which one is returned.
	 */
	private static String resolvePath(Context context, String resPath,
			boolean externalStorage) {
		if (externalStorage) { // resource in the app data directory
			return CommonData2.DATA_DIR
					+ context.getPackageName()
					+ "/" + "sres/" + resPath;
		} else {
			return "sres/" + resPath;
		}
	}

	public static InputStream openStream(Context context, String resPath) {
		InputStream stream = openFileStream(context, resPath);
		if (stream == null) {
			stream = openAssetStream(context, resPath);
		}
		return stream;
	}

	/**
	 * Returns null for a missing file; a file that exists but fails to decode also gives null,
	 * which makes loadBitmap fall back to the asset.
	 */
	private static Bitmap loadFileBitmap(Context context, String resPath) {
		String fullPath = resolvePath(context, resPath, true);
		File file = new File(fullPath);
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(fullPath);
		return bitmap;
	}

	/**
	 * The asset stream is closed here, after decoding.
	 */
	private static Bitmap loadAssetBitmap(Context context, String resPath) {
		String assetPath = resolvePath(context, resPath, false);
		InputStream stream = null;
		try {
			stream = context.getAssets().open(assetPath);
		} catch (IOException e) {
			stream = null;
		}
		Bitmap bitmap = null;
		if (stream != null) {
			bitmap = BitmapFactory.decodeStream(stream);
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Unlike the bitmap path, the asset is tried only when the file does not exist; a file that
	 * exists but cannot be opened gives null with no asset fallback. The caller must close the
	 * returned reader.
	 */
	public static BufferedReader openReader(Context context, String resPath) {
		String fullPath = resolvePath(context, resPath, true);
		File file = new File(fullPath);
		BufferedReader reader = null;
		if (file.exists()) {
			try {
				reader = new BufferedReader(new FileReader(fullPath));
			} catch (FileNotFoundException e) {
				reader = null;
			}
		} else {
			String assetPath = resolvePath(context, resPath, false);
			try {
				InputStream stream = context.getAssets().open(assetPath);
				InputStreamReader streamReader = new InputStreamReader(stream);
				reader = new BufferedReader(streamReader);
			} catch (IOException e) {
				reader = null;
			}
		}
		return reader;
	}

	/**
	 * Returns null when the file is missing or cannot be opened, which lets openStream try the
	 * asset; the caller closes the stream.
	 */
	private static InputStream openFileStream(Context context, String resPath) {
		InputStream stream = null;
		String fullPath = resolvePath(context, resPath, true);
		File file = new File(fullPath);
		if (file.exists()) {
			try {
				stream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return stream;
	}

	/**
	 * An asset that cannot be opened yields null without logging.
	 */
	private static InputStream openAssetStream(Context context, String resPath) {
		String assetPath = resolvePath(context, resPath, false);
		InputStream stream = null;
		try {
			stream = context.getAssets().open(assetPath);
		} catch (IOException e) {
		}
		return stream;
	}
}
