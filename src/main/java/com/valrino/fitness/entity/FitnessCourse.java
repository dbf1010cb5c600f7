/*
 * Serializable course record, through BaseEntity, with plain getters and setters. It holds display
 * text, counters, the ids of the plan and category it belongs to, and two resource addresses, one
 * for its poster and one for its zip package.
 */
package com.valrino.fitness.entity;

/**
 * 课程
 */

public class FitnessCourse extends BaseEntity {
	private String courseName; //课程名称
	private String courseDesc; //课程描述
	/**
	 * Held as an int, so it travels as a number; no value is checked here.
	 */
	private int recomMark; //是否推荐
	private int updateNum; //更新次数
	private int studyTime; //学习时间
	private int usePower; //消耗体力
	/**
	 * planId and cateId link the course to a plan and to a category by number only; no object
	 * references are kept.
	 */
	private int planId; //计划ID
	private int cateId; //所属分类ID
	/**
	 * Both addresses are stored as given, with no check of their form.
	 */
	private String imageUrl; //海报
	private String zipUrl; //资源压缩包链接

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getCourseDesc() {
		return courseDesc;
	}

	public void setCourseDesc(String courseDesc) {
		this.courseDesc = courseDesc;
	}

	public int getRecomMark() {
		return recomMark;
	}

	public void setRecomMark(int recomMark) {
		this.recomMark = recomMark;
	}

	public int getUpdateNum() {
		return updateNum;
	}

	public void setUpdateNum(int updateNum) {
		this.updateNum = updateNum;
	}

	public int getStudyTime() {
		return studyTime;
	}

	public void setStudyTime(int studyTime) {
		this.studyTime = studyTime;
	}

	public int getUsePower() {
		return usePower;
	}

	public void setUsePower(int usePower) {
		this.usePower = usePower;
	}

	public int getPlanId() {
		return planId;
	}

	public void setPlanId(int planId) {
		this.planId = planId;
	}

	public int getCateId() {
		return cateId;
	}

	public void setCateId(int cateId) {
		this.cateId = cateId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getZipUrl() {
		return zipUrl;
	}

	public void setZipUrl(String zipUrl) {
		this.zipUrl = zipUrl;
	}
}
