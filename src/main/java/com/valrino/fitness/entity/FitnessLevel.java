/*
 * A user's progress in one course for one role: the current stage object plus the days of it
 * already done. Plain serializable getters and setters; the user and role ids are strings, while
 * courseId is an int.
 */
package com.valrino.fitness.entity;

import java.io.Serializable;

/**
 * 用户课程级别
 */

public class FitnessLevel implements Serializable {
	private String userId;
	private String roleId;
	private int courseId;
	private FitnessStage fstage; //当前阶段
	/**
	 * setFstage keeps the caller's stage object by reference, so later changes to that object show
	 * through getFstage.
	 */
	private int stageSite; //阶段中已完成的天数

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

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

	public FitnessStage getFstage() {
		return fstage;
	}

	public void setFstage(FitnessStage fstage) {
		this.fstage = fstage;
	}

	public int getStageSite() {
		return stageSite;
	}

	public void setStageSite(int stageSite) {
		this.stageSite = stageSite;
	}
}
