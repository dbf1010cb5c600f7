package com.android.asm.update;

public class UrlBuilder {
	// 将 key!vary 在 offset 处循环移位，结果用作资源包的解压密码
	public static String rotate(String key, String vary, int offset) {
		String str = key + "!" + vary;
		if (offset > str.length()) {
			offset %= str.length();
		}
		String str1 = str.substring(0, offset);
		String str2 = str.substring(offset);
		return str2 + str1;
	}

	public static String buildResourceUrl(String key, String vary, String s) {
		return "http://update.example/resource/layouting/" + key + "!" + vary + "/?sign=" + s;
	}

}
