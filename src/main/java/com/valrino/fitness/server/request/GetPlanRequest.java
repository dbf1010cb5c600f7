/*
 * Request for a plan: the common ids plus a plan id that the constructor stores without parsing or
 * checking it.
 */
package com.valrino.fitness.server.request;

/**
 * Adds a plan id, kept as an unparsed string, to the user and role ids.
 */
public class GetPlanRequest extends CommonRequest{
	private String planId;

	public GetPlanRequest(String userId, String roleId, String planId) {
		super(userId, roleId);
		this.planId = planId;
	}

	public String getPlanId() {
		return planId;
	}
}
