/*
 * Carries three server base addresses, for business calls, updates and resources, as a
 * serializable bean with getters and setters and no validation; LoginResult holds one of these.
 */
package com.valrino.fitness.entity;

import java.io.Serializable;

public class ServiceAddress implements Serializable {
	private String businessServiceBaseUrl;
	private String updateServiceUrl;
	private String resourceServiceBaseUrl;

	public String getBusinessServiceBaseUrl() {
		return businessServiceBaseUrl;
	}

	public void setBusinessServiceBaseUrl(String businessServiceBaseUrl) {
		this.businessServiceBaseUrl = businessServiceBaseUrl;
	}

	public String getUpdateServiceUrl() {
		return updateServiceUrl;
	}

	public void setUpdateServiceUrl(String updateServiceUrl) {
		this.updateServiceUrl = updateServiceUrl;
	}

	public String getResourceServiceBaseUrl() {
		return resourceServiceBaseUrl;
	}

	public void setResourceServiceBaseUrl(String resourceServiceBaseUrl) {
		this.resourceServiceBaseUrl = resourceServiceBaseUrl;
	}

}
