/*
 * Result subtype carrying a single course object, with a plain getter and setter and no other
 * behaviour.
 */
package com.valrino.fitness.entity.result;

import com.valrino.fitness.entity.FitnessCourse;

/**
 * 课程返回结果数据实体
 */

public class CourseResult extends Result {
	private static final long serialVersionUID = -8810934449446751896L;
	
	private FitnessCourse course;

	public FitnessCourse getCourse() {
		return course;
	}

	public void setCourse(FitnessCourse course) {
		this.course = course;
	}
	
}
