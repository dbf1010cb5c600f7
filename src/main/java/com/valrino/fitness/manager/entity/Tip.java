/*
 * Rest-time tip whose id, content and type are set through setters; only content can be read back
 * through a getter.
 */
package com.valrino.fitness.manager.entity;

/**
 * 休息时显示的小贴士
 */

public class Tip {
	private int id;
	private String content;
	private String type; //类型，即来源文件名

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setType(String type) {
		this.type = type;
	}
}
