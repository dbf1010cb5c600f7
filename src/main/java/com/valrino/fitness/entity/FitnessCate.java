/*
 * A course category: its name, its picture file and the courses listed under it, with getters
 * only.
 */
package com.valrino.fitness.entity;

import java.util.List;

/**
 * 课程分类
 */

public class FitnessCate extends BaseEntity {
	private String cateName; //分类名字
	private FitnessFile cfile; //分类图片
	private List<FitnessCourse> fcourses; //分类下的课程

	public String getCateName() {
		return cateName;
	}

	public FitnessFile getCfile() {
		return cfile;
	}

	public List<FitnessCourse> getFcourses() {
		return fcourses;
	}
}
