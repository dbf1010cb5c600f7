/*
 * Result subtype carrying the list of course plan log entries in a public field that also has a
 * getter and setter.
 */
package com.valrino.fitness.entity.result;

import com.valrino.fitness.entity.FitnessPlanLog;

import java.util.List;

/**
 * 课程计划记录列表返回结果数据实体
 */

public class PlanLogResult extends Result{
	private static final long serialVersionUID = -3660373348385820532L;
	
	public List<FitnessPlanLog> planLogs;

	public List<FitnessPlanLog> getPlanLogs() {
		return planLogs;
	}
	public void setPlanLogs(List<FitnessPlanLog> planLogs) {
		this.planLogs = planLogs;
	}
}
