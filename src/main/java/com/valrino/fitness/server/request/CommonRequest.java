/*
 * Base request carrying the user and role ids. Each object draws a random UUID as its request id
 * when created, so resending the same object keeps that id.
 */
package com.valrino.fitness.server.request;

import java.util.UUID;

/**
 * Base of every request: the user and role ids, plus a request id made once per request object.
 */
public class CommonRequest {
	private String requestid = UUID.randomUUID().toString();
	private String userId;
	private String roleId;

	public CommonRequest(String userId, String roleId) {
		this.userId = userId;
		this.roleId = roleId;
	}

	public String getRequestid() {
		return requestid;
	}

	public String getUserId() {
		return userId;
	}

	public String getRoleId() {
		return roleId;
	}
}
