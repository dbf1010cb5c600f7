/*
 * One check-in record, holding only the study date as a string, not parsed.
 */
package com.valrino.fitness.entity;

import java.io.Serializable;

/**
 * 计划签到记录
 */

public class FitnessPlanLog implements Serializable {
	private String studyDate; //学习日期，如 2014-5-20

	public String getStudyDate() {
		return studyDate;
	}
}
