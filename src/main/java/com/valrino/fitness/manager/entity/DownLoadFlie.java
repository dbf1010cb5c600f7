/*
 * Pairs a download address with its local save path, both fixed at construction since there are no
 * setters.
 */
package com.valrino.fitness.manager.entity;

/**
 * 待下载的资源：资源地址和保存路径
 */

public class DownLoadFlie {
	private String url; //相对资源服务器的地址
	private String path; //本地保存路径

	public DownLoadFlie(String url, String path) {
		this.url = url;
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}
}
