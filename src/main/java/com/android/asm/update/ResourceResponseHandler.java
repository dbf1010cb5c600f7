/*
 * Receives the resource package body for ResourceDownloader and writes it under
 * /data/data/<appKey>/sres/. Bodies starting with "ptg" are saved as a zip and extracted with a
 * password derived by UrlBuilder.rotate. Other bodies are read as a plain zip whose files are
 * written with a ".tmp" suffix. onFinish then renames the ".tmp" files and sends message 1688 to
 * the handler.
 */
package com.android.asm.update;

import android.os.Handler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import cz.msebera.android.httpclient.Header;

class ResourceResponseHandler extends com.loopj.android.http.BinaryHttpResponseHandler {
	final ResourceDownloader downloader;
	private final Handler handler;

	ResourceResponseHandler(ResourceDownloader downloader,
			String[] myAllowed, Handler handler) {
		// The allowed types go to BinaryHttpResponseHandler, which checks the response
		// Content-Type against them.
		super(myAllowed);
		this.downloader = downloader;
		this.handler = handler;
	}

	@Override
	public void onFinish() {
		// Runs after success or failure alike, so 1688 is always sent here; a non-200 status or an
		// exception in onSuccess sends 1688 as well, so the handler sees it twice.
		String tmpFilePath = "/data/data/" + downloader.appKey
				+ "/sres/";
		downloader.renameTmpFiles(tmpFilePath);
		if (this.handler != null) {
			handler.sendEmptyMessage(1688);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] binaryData, Throwable error) {

	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			byte[] binaryData) {
		try {
			if (statusCode == 200) {
				// A body shorter than three bytes throws here and ends in the outer catch, which
				// sends 1688.
				byte[] header = new byte[3];
				for (int i = 0; i < header.length; i++) {
					header[i] = binaryData[i];
				}
				// "ptg" 开头的数据为加密压缩包，第4字节为密码偏移
				if (new String(header).equals("ptg")) {
					// Byte 3 is the rotation offset and bytes 4 onward are the zip: with appKey
					// "app", channel "v" and offset 2, the password is "p!vap".
					int offset = binaryData[3];
					String keys = UrlBuilder.rotate(downloader.appKey, downloader.channel, offset);
					byte[] newbytes = new byte[binaryData.length - 4];
					for (int i = 0; i < newbytes.length; i++) {
						newbytes[i] = binaryData[i + 4];
					}
					File zip = new File("/data/data/" + downloader.appKey + "/sres/zip");
					File parentDir = zip.getParentFile();
					if (!parentDir.exists()) {
						parentDir.mkdirs();
					}
					try {
						FileOutputStream fos = new FileOutputStream(zip);
						fos.write(newbytes);
						fos.flush();
						fos.close();

					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}

					// Extraction writes final names directly, without ".tmp"; unzipFile rejects
					// the whole archive if any entry would land outside sres.
					downloader.unzipFile(zip, "/data/data/" + downloader.appKey + "/sres/" ,keys);
				} else {
					ByteArrayInputStream bais = new ByteArrayInputStream(
							binaryData);
					ZipInputStream zip = new ZipInputStream(bais);
					
					String outpath = "/data/data/" + downloader.appKey + "/sres/";
					byte[] buf = new byte[4096];
					try {
						ZipEntry entry;
						while ((entry = zip.getNextEntry()) != null) {// 标头的数据
							// Files get a ".tmp" suffix that onFinish removes, while directories
							// keep their name; entries resolving outside outpath are skipped one
							// by one rather than rejecting the archive.
							String path = outpath + entry.getName() + (entry.isDirectory() ? "" : ".tmp");
							File file = new File(path);
							if (!isInsideDir(new File(outpath), file)) {
								zip.closeEntry();
								continue;
							}
							if (entry.isDirectory()) {
								file.mkdirs();// 如果遇到目录则调用创建方法
							}else {
								File parent = file.getParentFile();
								if (!parent.exists()) {
									parent.mkdirs();
								}
								FileOutputStream fileOut = new FileOutputStream(
										file);
								int length;
								// Copies the entry in 4096-byte chunks until the zip stream
								// reports the end of that entry.
								while ((length = zip.read(buf, 0, buf.length)) > 0) {
									fileOut.write(buf, 0, length);
								}
								fileOut.close();
							}
							bais.close();
							zip.closeEntry();
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			} else {
				if (handler != null) {
					handler.sendEmptyMessage(1688);
				}
			}
		} catch (Exception e) {
			if (handler != null) {
				handler.sendEmptyMessage(1688);
			}
			e.printStackTrace();
		}
	}

	/**
	 * Same canonical-prefix rule as ResourceDownloader.isInsideDir, but an IOException reaches the
	 * caller's catch instead of returning false.
	 */
	private static boolean isInsideDir(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(basePath)
				|| filePath.startsWith(basePath + File.separator);
	}

}
