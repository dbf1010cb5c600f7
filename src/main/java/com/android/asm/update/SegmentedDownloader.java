/*
 * Coordinates a download of info's URL into directory/tag. It sizes the file, splits it into
 * ranges, starts one SegmentWorker per range, reports progress to the handler every half second,
 * and finally checks the MD5 from DownloadConfig. The constructor chooses between a fresh download
 * and a resume: an existing non-empty target file sets the start to its length and clears
 * needsLength. cancel and the worker start-up both lock on this object, so a cancel either reaches
 * workers already created or prevents them from being created.
 */
package com.android.asm.update;

import android.os.Handler;
import android.os.Message;

import com.android.download.Md5Util;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class SegmentedDownloader extends Thread {
	DownloadTarget info = null;
	File targetFile;
	long[] starts;
	long[] ends;
	SegmentWorker[] segments;
	DownloadConfig store = null;
	boolean needsLength = true;
	volatile boolean cancelled = false;
	long totalLength;
	Handler handler = null;
	Message message;

	public SegmentedDownloader(DownloadTarget targetData,
			DownloadConfig downloadConfig, Handler handler) {
		this.handler = handler;
		this.info = targetData;
		this.store = downloadConfig;
		targetFile = new File(info.getDirectory() + File.separator
				+ info.getTag());
		// Only one segment is used, though the arrays and loops below work for any count.
		int segmentCount = 1;
		starts = new long[segmentCount];
		ends = new long[segmentCount];
		for (int i = 0; i < starts.length; i++) {
			// Every segment takes the existing file length as its start; with one segment this
			// resumes at the end of what is already on disk.
			if (targetFile.exists()) {
				long length = getFileLength(targetFile.getPath());
				if (length != 0l) {
					needsLength = false;
					starts[i] = length;
				}
			}
		}
	}

	private long getFileLength(String path) {
		File file = new File(path);
		if (file.exists())
			return file.length();
		return 0;
	}

	private void printErrorCode(int code) {
		System.err.println("Error Code : " + code);
	}

	/**
	 * A mismatch deletes the file and sends what 3001, arg1 1; a match sends what 2004, arg1 100.
	 */
	private void verifyFile(String md5, File targetFile) {
		boolean result = Md5Util.verifyMd5(md5,
				(targetFile.getPath()));
		if (!result) {
			targetFile.delete();
			message = new Message();
			message.what = 3001;
			message.arg1 = 1;
			handler.sendMessage(message);
		} else {
			message = new Message();
			message.what = 2004;
			message.arg1 = 100;
			handler.sendMessage(message);
		}
	}

	/**
	 * Returns the Content-Length header parsed as an int, -1 when it is absent or the request
	 * throws, and -2 for HTTP status 400 or above. Header keys are scanned from index 1 until a
	 * null key, compared without case.
	 */
	private long fetchRemoteLength() {// 获取下载文件的大小长度
		try {
			URL url = new URL(info.getName());
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			conn.setRequestProperty("User-Agent", "Liter");
			int responseCode = conn.getResponseCode();
			if (responseCode >= 400) {
				printErrorCode(responseCode);
				return -2;
			}
			String sHeader;
			int result = -1;
			for (int i = 1;; i++) {
				sHeader = conn.getHeaderFieldKey(i);
				if (sHeader != null) {
					if (sHeader.equalsIgnoreCase("Content-Length")) {
						result = Integer.parseInt(conn
								.getHeaderField(sHeader));
						break;
					}
				} else
					break;
			}
			return result;
		} catch (IOException io) {
			io.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	// 取消下载任务
	public synchronized void cancel() {
		cancelled = true;
		// segments is null until run has created the workers; then only the flag is set, and run
		// returns before creating any.
		for (int i = 0; segments != null && i < starts.length; i++) {
			segments[i].cancel();
		}
	}

	// 下载任务开始执行
	@Override
	public void run() {
		try {
			// 1.获取下载文件长度
			totalLength = fetchRemoteLength();

			if (needsLength) {
				// For -1 or -2 only an error is printed; starts and ends stay 0, so the worker
				// exits at once, progress stays 0 and no result message is sent.
				if (totalLength == -1) {
					System.err.println("File Length is not known!");
				} else if (totalLength == -2) {
					System.err.println("File is not access!");
				} else {
					for (int i = 0; i < starts.length; i++) {
						// For 1000 bytes and 2 segments the starts would be 0 and 500 and the ends
						// 500 and 1000; the last end is the total, so any remainder of the
						// division goes to the last range.
						starts[i] = i * (totalLength / starts.length); // 为了多线程下载，把文件分为数段
					}
					for (int i = 0; i < ends.length - 1; i++) {
						ends[i] = starts[i + 1];
					}
					ends[ends.length - 1] = totalLength;
				}
			} else {
				// On resume the range ends at the remote length, while its start came from the
				// local file in the constructor.
				ends[0] = fetchRemoteLength();
			}
			synchronized (this) {// 取消之后不再开始任何一段
				if (cancelled)
					return;
				segments = new SegmentWorker[starts.length];// 把任务分为starts.length段
				for (int i = 0; i < starts.length; i++) {// 开始各段文件的多线程下载
					segments[i] = new SegmentWorker(info.getName(),
							info.getDirectory() + File.separator
									+ info.getTag(), starts[i], ends[i], i, handler);
					segments[i].start();
				}
			}

			boolean allFinished = false;
			// 每隔0.5秒向UI线程发送一次进度数据
			while (!allFinished && !cancelled) {
				Thread.sleep(500);
				allFinished = true;
				message = new Message();
				for (int i = 0; i < starts.length; i++) {
					if (!segments[i].finished) {
						allFinished = false;
						message.what = 2002;
						message.arg1 = (int) segments[i].getPosition();
						message.arg2 = (int) totalLength;
						handler.sendMessage(message);
						break;
					}
				}
			}
			// 任务执行完成后，向UI线程发送一次进度数据
			if (segments[0].getProgress() == 100) {
				message = new Message();
				message.what = 2002;
				message.arg1 = (int) totalLength;
				message.arg2 = (int) totalLength;
				handler.sendMessage(message);
				File targetFile = new File(info.getDirectory() + "/"
						+ info.getTag());
				verifyFile(store.getMd5(), targetFile);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any exception here, including a worker's file writer failing to open, sends what
			// 3001 with arg1 3.
			handler.sendMessage(handler.obtainMessage(3001, 3, 0)); // 文件读写错误
		}
	}
}
