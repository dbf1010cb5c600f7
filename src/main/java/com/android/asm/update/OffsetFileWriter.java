/*
 * Writes byte ranges into a file opened for reading and writing, starting at a given byte offset.
 */
package com.android.asm.update;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

public class OffsetFileWriter implements Serializable {

	RandomAccessFile file;

	long			offset;

	public OffsetFileWriter() throws IOException {
		this("", 0);
	}

	public OffsetFileWriter(String path, long offset) throws IOException {
		file = new RandomAccessFile(path, "rw");
		this.offset = offset;
		file.seek(offset);
	}

	/**
	 * Each write goes to the file's current position, which starts at the offset and moves forward
	 * with each write. Returns count on success, or -1 after printing the IOException.
	 */
	public synchronized int write(byte[] buf, int offset, int count) {
		try {
			file.write(buf, offset, count);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return count;
	}
}
