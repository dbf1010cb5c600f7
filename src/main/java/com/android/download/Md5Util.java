/*
 * Computes a file's MD5 as uppercase hex and compares it with an expected value. verifyMd5 calls
 * computeFileMd5, which streams the file through MessageDigest, and toHex formats the resulting
 * digest.
 */
package com.android.download;

import java.io.FileInputStream;
import java.security.MessageDigest;

public class Md5Util {

	private	static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
		'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	
	/**
	 * 计算本地文件MD5校验值
	 * 
	 * @param filePath
	 *            需要计算MD5校验值的文件
	 * @return 返回计算的MD5校验值
	 */
	public static String computeFileMd5(String filePath) {
		// Reads in 8192-byte chunks so the file is never held in memory whole; any failure, such
		// as a missing file, returns null after the stream is closed.
		final int buffersize = 8192;

		byte[] buffer = new byte[buffersize];
		String result = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			int numRead = 0;
			while (true) {
				numRead = fis.read(buffer);
				if (numRead == -1) {
					break;
				}
				digest.update(buffer, 0, numRead);
			}
			byte[] array = digest.digest();
		    result = toHex(array);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			if(fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	public static String toHex(byte[] b) {
		StringBuffer buffer = new StringBuffer(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Each byte gives two digits, high nibble first, so 0x3F becomes "3F"; the masks keep
			// negative bytes from producing out-of-range indexes.
			buffer.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			buffer.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return buffer.toString();
	}
	
	public static boolean verifyMd5(String md5, String uri) {
		DebugLog.logInfo("MD5checksum", "MD5check  IS >  " + md5 + "     uri = " + uri);
		if (md5 == null || uri == null) {
			return false;
		}

		String md5temp = computeFileMd5(uri);

		DebugLog.logInfo("MD5checksum", "MD5check >  " + md5.toLowerCase() + "   "+ md5temp +"  uri = " +  uri.toLowerCase());
		// Comparison ignores case, so a lowercase expected value matches the uppercase output of
		// toHex; a null computed digest gives false.
		return md5temp == null ? false : (md5.toLowerCase().equals(
				md5temp.toLowerCase()));
	}
}
