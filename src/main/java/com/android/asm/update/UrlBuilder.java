/*
 * Builds the resource request URL from key, channel and sign, and the rotated "key!channel" string
 * that ResourceResponseHandler uses as the zip password.
 */
package com.android.asm.update;

public class UrlBuilder {
	// 将 key!vary 在 offset 处循环移位，结果用作资源包的解压密码
	public static String rotate(String key, String vary, int offset) {
		String joined = key + "!" + vary;
		// An offset equal to the length returns the string unchanged; only larger offsets are
		// reduced, so with length 5 an offset of 7 becomes 2.
		if (offset > joined.length()) {
			offset %= joined.length();
		}
		String head = joined.substring(0, offset);
		String tail = joined.substring(offset);
		return tail + head;
	}

	public static String buildResourceUrl(String key, String vary, String s) {
		return "http://update.example/resource/layouting/" + key + "!" + vary + "/?sign=" + s;
	}

}
