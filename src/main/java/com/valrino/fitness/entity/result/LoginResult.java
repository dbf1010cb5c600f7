/*
 * Result subtype filled from a login response with the user token, the client user, the role
 * definitions and the service addresses. Each is a private field with a plain getter and setter.
 */
package com.valrino.fitness.entity.result;

import com.valrino.fitness.entity.ClientUser;
import com.valrino.fitness.entity.RoleDefinition;
import com.valrino.fitness.entity.ServiceAddress;

import java.util.ArrayList;

public class LoginResult extends Result {

	private String userToken;
	private ClientUser user;
	/**
	 * Declared as ArrayList rather than List, so the setter and its callers must use that concrete
	 * type.
	 */
	private ArrayList<RoleDefinition> roleDefinitions;
	private ServiceAddress serviceAddress;

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public ClientUser getUser() {
		return user;
	}

	public void setUser(ClientUser user) {
		this.user = user;
	}

	public ArrayList<RoleDefinition> getRoleDefinitions() {
		return roleDefinitions;
	}

	public void setRoleDefinitions(ArrayList<RoleDefinition> roleDefinitions) {
		this.roleDefinitions = roleDefinitions;
	}

	public ServiceAddress getServiceAddress() {
		return serviceAddress;
	}

	public void setServiceAddress(ServiceAddress serviceAddress) {
		this.serviceAddress = serviceAddress;
	}

}
