/*
 * Downloads the byte range from startOffset up to endOffset of a URL into a file on its own
 * thread. It requests from the current position with a RANGE header, writes each chunk through
 * OffsetFileWriter, and advances position and progress. SegmentedDownloader polls finished,
 * getPosition and getProgress and calls cancel. On any exception the worker sends what 3001, arg1
 * 2 to the handler and stops.
 */
package com.android.asm.update;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SegmentWorker extends Thread {
	long endOffset;
	long position;
	String url;
	volatile boolean finished = false;
	volatile boolean cancelled = false;
	int index;
	int progress = 0;
	OffsetFileWriter writer = null;
	Handler handler;

	public SegmentWorker(String url, String filePath, long startOffset,
			long endOffset, int index,
			Handler handler) throws IOException {
		this.url = url;
		this.position = startOffset;
		this.endOffset = endOffset;
		// With startOffset 500 and endOffset 1000, progress starts at 50.
		progress = endOffset > 0 ? (int) (startOffset * 100 / endOffset) : 0; // 续传时进度从已下载的长度算起
		this.index = index;
		writer = new OffsetFileWriter(filePath, this.position);
		this.handler = handler;
	}

	// 取得进度
	public int getProgress() {
		return progress;
	}

	// 取消下载
	public void cancel() {
		this.cancelled = true;
	}

	// 取得下载的位置
	public long getPosition() {
		return this.position;
	}

	@Override
	public void run() {
		// Each pass opens a new connection from the current position; finished is set after a
		// pass, but the loop repeats while bytes remain and no cancel has arrived.
		while (position < endOffset && !cancelled) {
			try {
				URL url = new URL(this.url); // 打开网络连接
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(10000);
				conn.setRequestProperty("User-Agent", "Liter");
				StringBuilder sb = new StringBuilder("bytes=");// 设置HTTP头字段RANGE
				sb.append(position).append("-");
				// For position 500 the header is "bytes=500-", an open range, so reading stops on
				// endOffset or end of stream rather than on a range end.
				conn.setRequestProperty("RANGE", sb.toString());
				InputStream inputStream = conn.getInputStream();// 获取数据流
				byte[] buffer = new byte[1024];
				int offset = 0;
				while ((offset = inputStream.read(buffer, 0, 1024)) > 0
						&& position < endOffset && !cancelled) {
					// position advances by the count the writer returns, and progress is the
					// integer percentage of endOffset.
					position += writer.write(buffer, 0, offset);
					progress = (int) (position * 100 / endOffset);
				}
				finished = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				Message m = Message.obtain();
				m.what = 3001;
				m.arg1 = 2;
				handler.sendMessage(m);
				break;
			}
		}
		// 线程下载完毕
		finished = true;
	}
}
