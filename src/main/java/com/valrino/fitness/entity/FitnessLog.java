/*
 * One exercise session: course id and name, stage id and length in minutes. The class has getters
 * only.
 */
package com.valrino.fitness.entity;

import java.io.Serializable;

/**
 * 用户锻炼记录
 */

public class FitnessLog implements Serializable {
	private int courseId;
	private String courseName;
	private int stageId; //阶段ID
	private int excLength; //锻炼时长(分钟)

	public int getCourseId() {
		return courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public int getStageId() {
		return stageId;
	}

	public int getExcLength() {
		return excLength;
	}
}
