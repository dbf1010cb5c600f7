/*
 * Request holding a month string plus the user and role ids handed to the CommonRequest
 * constructor.
 */
package com.valrino.fitness.server.request;

public class GetExcLogRequest extends CommonRequest{
	private String monthStr;
	
	public GetExcLogRequest(String userId,String roleId,String monthStr){
		super(userId,roleId);
		this.monthStr = monthStr;
	}

	public String getMonthStr() {
		return monthStr;
	}

	public void setMonthStr(String monthStr) {
		this.monthStr = monthStr;
	}
	
}
