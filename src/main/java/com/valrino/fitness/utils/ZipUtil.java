/*
 * Extracts every entry of a zip file beneath a target folder. Folder entries are made as folders,
 * and file entries are copied in 4 KB chunks.
 */
package com.valrino.fitness.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

	/**
	 * 把 zipPath 解压到 folder（含子目录）；不是 zip 文件时抛出异常
	 */
	public static void ectract(String zipPath, String folder) throws IOException {
		File dir = new File(folder);
		ZipFile zip = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names may contain slashes, so entries land in matching subfolders of dir.
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// An archive may leave out folder entries, so each file makes its own parents.
				file.getParentFile().mkdirs();
				InputStream is = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				os.close();
				is.close();
			}
		} finally {
			// The archive is closed even when an entry fails; files already written stay on disk.
			zip.close();
		}
	}
}
