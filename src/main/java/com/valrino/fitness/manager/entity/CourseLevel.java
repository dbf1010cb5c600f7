/*
 * Holds one courselevel row: user, role, course and plan ids plus the stage mark and the day
 * position. The field and accessor names keep their underscores, as in getStage_mark.
 */
package com.valrino.fitness.manager.entity;

/**
 * 本地保存的课程级别(courselevel 表的一行)
 */

public class CourseLevel {
	private String userid;
	private String roleid;
	private int courseid;
	private int planid;
	/**
	 * Both stage values are plain ints; nothing here keeps stage_site within the length of a
	 * stage.
	 */
	private int stage_mark; //阶段标记
	private int stage_site; //阶段中已完成的天数

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public void setCourseid(int courseid) {
		this.courseid = courseid;
	}

	public int getPlanid() {
		return planid;
	}

	public void setPlanid(int planid) {
		this.planid = planid;
	}

	public int getStage_mark() {
		return stage_mark;
	}

	public void setStage_mark(int stage_mark) {
		this.stage_mark = stage_mark;
	}

	public int getStage_site() {
		return stage_site;
	}

	public void setStage_site(int stage_site) {
		this.stage_site = stage_site;
	}
}
