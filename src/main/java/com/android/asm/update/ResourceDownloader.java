/*
 * Fetches a resource package for an app key and channel and unpacks it into the app's sres folder.
 * download reads a sign file from that folder, builds the URL with UrlBuilder and issues an
 * asynchronous GET with the shared client. ResourceResponseHandler then receives the bytes and
 * either calls unzipFile or writes ".tmp" files, and finally calls renameTmpFiles. appKey and
 * channel are kept on the instance so the handler can read them later.
 */
package com.android.asm.update;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class ResourceDownloader {
	String appKey;
	String channel;

	/**
	 * Joins all lines without their line breaks; returns null when the file is absent or reading
	 * fails, and an empty string for an empty file.
	 */
	private String readFileText(String sResPath) {
		String result = "";
		File file = new File(sResPath);
		String line = null;
		if (file.exists()) {
			InputStreamReader read;
			try {
				read = new InputStreamReader(new FileInputStream(file));

				BufferedReader bufferreader = new BufferedReader(read);
				try {
					while ((line = bufferreader.readLine()) != null)
						result += line;
					read.close();
					return result;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Every entry name is checked against the destination before anything is extracted, so one
	 * entry resolving outside outpath rejects the whole archive. The password is applied only when
	 * the archive reports encryption, and the zip file itself is deleted after extraction.
	 */
	public static void unzipFile(File zip, String outpath, String password)
			throws CloneNotSupportedException,
			ZipException {
		ZipFile zipFile = new ZipFile(zip);
		zipFile.setFileNameCharset("utf-8");
		if (!zipFile.isValidZipFile()) {
			throw new ZipException(
					"压缩文件不合法,可能被损坏.");
		}
		File destDir = new File(outpath);
		List<?> headers = zipFile.getFileHeaders();
		if (headers != null) {
			for (Object header : headers) {
				String name = ((FileHeader) header).getFileName();
				if (!isInsideDir(destDir, name)) {
					throw new ZipException("压缩文件条目路径不合法: " + name);
				}
			}
		}
		if (destDir.isDirectory() && !destDir.exists()) {
			destDir.mkdir();
		}
		if (zipFile.isEncrypted()) {
			zipFile.setPassword(password.toCharArray());
		}
		zipFile.extractAll(outpath);
		if (zip.exists()) {
			zip.delete();
		}
	}
	
	/**
	 * Compares canonical paths, so ".." segments are resolved first; the separator suffix keeps a
	 * sibling such as "sres2" from matching the base "sres". Any IOException counts as outside.
	 */
	private static boolean isInsideDir(File base, String name) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = new File(base, name).getCanonicalPath();
			return filePath.equals(basePath)
					|| filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Recurses into subfolders first, then strips the last extension from any name containing
	 * ".tmp": "a.png.tmp" becomes "a.png", and "x.tmp.bak" also matches and becomes "x.tmp". An
	 * exception stops the walk for the remaining entries of that folder.
	 */
	final void renameTmpFiles(String sDir) {
		File file = new File(sDir);
		File[] tmpFileList = file.listFiles();
		if (tmpFileList == null) {
			return;
		}
		int size = tmpFileList.length;
		try {
			for (int i = 0; i < size; i++) {
				File tmpFile = tmpFileList[i];
				if (tmpFile.isDirectory()) {
					renameTmpFiles(tmpFile.getPath());
				}
				String targetName = tmpFile.getName();
				if (targetName.contains(".tmp")) {
					targetName = tmpFile.getParent()
							+ "/"
							+ targetName
									.substring(0, targetName.lastIndexOf("."));
					File newFile = new File(targetName);
					tmpFile.renameTo(newFile);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void download(String key, String var, Handler handler) {
		// A null channel becomes an empty string, so both the URL and the later password use
		// "key!" with nothing after the bang.
		if (var == null) {
			var = "";
		}
		appKey = key;
		channel = var;
		final String sign = readFileText("/data/data/" + appKey + "/sres/sign");
		final String url = UrlBuilder.buildResourceUrl(appKey, channel, sign);
		// Passed to the response handler as its allowed content types.
		final String[] allowedContentTypes = new String[] { "Content-Type",
				"application/octet-stream" };
		com.loopj.android.http.AsyncHttpClient httpClient = HttpClientHolder
				.getInstance();
		// 5000 ms; because the client is shared, this changes the timeout for every caller of
		// HttpClientHolder.
		httpClient.setTimeout(5000);
		httpClient.get(url,
				new ResourceResponseHandler(this, allowedContentTypes,
						handler));
	}
}
