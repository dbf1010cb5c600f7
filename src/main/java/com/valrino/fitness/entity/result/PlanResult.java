/*
 * Result subtype carrying the list of course plans, held in a public field with a matching getter
 * and setter.
 */
package com.valrino.fitness.entity.result;

import com.valrino.fitness.entity.FitnessPlan;

import java.util.List;

/**
 * 课程计划列表返回结果数据实体
 */

public class PlanResult extends Result{
	private static final long serialVersionUID = -5667729079727816665L;

	public List<FitnessPlan> plans;

	public List<FitnessPlan> getPlans() {
		return plans;
	}

	public void setPlans(List<FitnessPlan> plans) {
		this.plans = plans;
	}
	
	
}
