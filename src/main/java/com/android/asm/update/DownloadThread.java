/*
 * Runs one download on its own thread. The constructor packs the url, folder, file name and MD5
 * into a DownloadTarget and a DownloadConfig and builds a SegmentedDownloader around them with the
 * caller's handler; run hands control to that downloader.
 */
package com.android.asm.update;

import android.os.Handler;

public class DownloadThread extends Thread {
	private String savePath;
	private String fileName;
	private String url;
	private String md5;
	private Handler handler;
	private SegmentedDownloader downloader;

	public DownloadThread(String url, String fileDir, String filePath,
			String md5, Handler handler) {
		this.url = url;
		this.savePath = fileDir;
		this.fileName = filePath;
		this.md5 = md5;
		this.handler = handler;
		DownloadConfig config = new DownloadConfig();
		config.setName(this.url);
		config.setMd5(this.md5);
		DownloadTarget target = new DownloadTarget(url, savePath, fileName, 1);
		downloader = new SegmentedDownloader(target, config, handler);

	}

	public void cancel() {
		downloader.cancel();
	}

	@Override
	public void run() {
		// This only starts the downloader's own thread and returns at once, so results reach the
		// caller through the handler; with a null url nothing is started.
		if (url != null)
			downloader.start();

	}
}
