/*
 * Carries a download's name and expected MD5; SegmentedDownloader reads the MD5 to check the
 * finished file.
 */
package com.android.asm.update;

public class DownloadConfig {


	private String name;
	
	private String md5;
	
	private static DownloadConfig INSTANCE = new DownloadConfig();
	
	public String getMd5() {
		return md5;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}


}
