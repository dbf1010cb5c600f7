package com.android.asm.update;

public class DownloadConfig {


	private String name;
	
	private String url;
	
	private static DownloadConfig INSTANCE = new DownloadConfig();
	
	public String getUrl() {
		return url;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}


}
