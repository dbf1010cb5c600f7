/*
 * Result subtype carrying the list of course categories; the list field is public and can also be
 * reached through its getter and setter.
 */
package com.valrino.fitness.entity.result;

import com.valrino.fitness.entity.FitnessCate;

import java.util.List;

/**
 * 课程分类列表返回结果数据实体
 */

public class CateResult extends Result{
	private static final long serialVersionUID = -529683442546651237L;

	public List<FitnessCate> fcates;

	public List<FitnessCate> getFcates() {
		return fcates;
	}

	public void setFcates(List<FitnessCate> fcates) {
		this.fcates = fcates;
	}
	
}
