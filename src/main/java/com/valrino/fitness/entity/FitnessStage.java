/*
 * Holds one stage of a course plan: its plan id, name, stage mark, maximum number of days and
 * study time length. It exposes these through plain getters and setters with no checks.
 */
package com.valrino.fitness.entity;

/**
 * 学习计划-课程级别阶段
 */

public class FitnessStage extends BaseEntity {
	/**
	 * Kept as a string here; the course level DAO parses it to an integer when it stores a level.
	 */
	private String planId; //计划ID
	private String stageName;  //阶段名字
	private int stageMark;  //阶段标记
	private int dayNum;  //该阶段的最大天数
	private int stageMins; //阶段学习时间长度

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public int getStageMark() {
		return stageMark;
	}

	public String getStageName() {
		return stageName;
	}

	public void setStageName(String stageName) {
		this.stageName = stageName;
	}

	public void setStageMark(int stageMark) {
		this.stageMark = stageMark;
	}

	public int getDayNum() {
		return dayNum;
	}

	public void setDayNum(int dayNum) {
		this.dayNum = dayNum;
	}

	public int getStageMins() {
		return stageMins;
	}

	public void setStageMins(int stageMins) {
		this.stageMins = stageMins;
	}
}
