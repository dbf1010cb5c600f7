/*
 * Result subtype carrying one user's information, held in a public field with a getter and setter.
 */
package com.valrino.fitness.entity.result;

import com.valrino.fitness.entity.FitnessUser;

/**
 * 用户信息返回结果数据实体
 */

public class UserInfoResult extends Result{
	private static final long serialVersionUID = 4947342071203775475L;
	
	public FitnessUser userInfo;

	public FitnessUser getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(FitnessUser userInfo) {
		this.userInfo = userInfo;
	}
}
