/*
 * Groups the parameters of one download: URL, file name, save folder, size, expected MD5, segment
 * count and priority. It also keeps a SegmentedDownloader reference in the package-private field
 * config. Every field is set once in the constructor, and none is derived.
 */
package com.android.download;

import com.android.asm.update.SegmentedDownloader;

public class DownloadInfo {
	final SegmentedDownloader config;
	public String url;
	public String fileName;
	public String savePath;
	public int size;
	public String md5;
	public int segmentCount;
	public int priority;
	public DownloadInfo(SegmentedDownloader config,
						String url,
						String fileName,
						String savePath,
						int size,
						String md5,
						int segmentCount,
						int priority)
	{
		this.config = config;
		this.url = url;
		this.fileName = fileName;
		this.savePath = savePath;
		this.size = size;
		this.md5 = md5;
		this.segmentCount = segmentCount;
		this.priority = priority;
	}
}
