/*
 * One body record for a role and course: a weight or a photo path, with its stage and date.
 * DrawChart plots weight against recordDate, and stage -1 marks the target weight instead of a
 * logged entry.
 */
package com.valrino.fitness.manager.entity;

/**
 * 锻炼记录：体重或照片
 */

public class ExerciseRecord {
	private String roleId;
	private int courseId;
	/**
	 * Whole kilograms only, because it is an int; DrawChart plots it as it is.
	 */
	private int weight; //体重(kg)
	private String photoPath; //照片路径
	private int stage; //阶段，-1 为目标体重
	/**
	 * Kept as text; DrawChart's transDate relies on the yyyy-MM-dd layout to cut it.
	 */
	private String recordDate; //记录日期

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public int getStage() {
		return stage;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public String getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(String recordDate) {
		this.recordDate = recordDate;
	}
}
