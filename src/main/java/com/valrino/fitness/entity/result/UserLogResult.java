/*
 * Result subtype carrying a user's recent log entries in a private list exposed through a getter
 * and setter.
 */
package com.valrino.fitness.entity.result;

import com.valrino.fitness.entity.FitnessLog;

import java.util.List;

/**
 * 获取用户最近记录返回结果数据实体
 */

public class UserLogResult extends Result {
	private static final long serialVersionUID = -439888677587933313L;
	private List<FitnessLog> userLogs;

	public List<FitnessLog> getUserLogs() {
		return userLogs;
	}

	public void setUserLogs(List<FitnessLog> userLogs) {
		this.userLogs = userLogs;
	}

}
