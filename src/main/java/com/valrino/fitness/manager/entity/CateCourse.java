/*
 * Display data for a category, set once through the constructor and never changed afterwards,
 * since there are no setters. Because fileType keeps its leading dot, a base name plus fileType
 * already forms a file name.
 */
package com.valrino.fitness.manager.entity;

/**
 * 课程分类的显示信息
 */

public class CateCourse {
	private String name; //分类名字
	private int id; //分类ID
	private String imgUrl; //分类图片地址
	private String fileType; //图片扩展名，含"."

	public CateCourse(String name, int id, String imgUrl, String fileType) {
		this.name = name;
		this.id = id;
		this.imgUrl = imgUrl;
		this.fileType = fileType;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public String getFileType() {
		return fileType;
	}
}
