/*
 * Login request: the constructor passes user and role ids to CommonRequest and stores the app code
 * and TV id, while the fields from Manufacturers to version start as null and are filled only
 * through their setters. All fields have package access, so classes in this package can also read
 * or write them directly, bypassing the accessors.
 */
package com.valrino.fitness.server.request;

public class LoginRequest extends CommonRequest{
	

	public LoginRequest(String userId, String roleId,String appCode,String tvId) {
		super(userId, roleId);
		this.appCode = appCode;
		this.tvId = tvId;
		
	}
	String appCode;
	String tvId;
	public String getAppCode() {
		return appCode;
	}
	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}
	public String getTvId() {
		return tvId;
	}
	public void setTvId(String tvId) {
		this.tvId = tvId;
	}
	String Manufacturers;
	String OS;
	String Model;
	String Platform;
	String UserToken;
	String version;
	public String getManufacturers() {
		return Manufacturers;
	}
	public void setManufacturers(String manufacturers) {
		Manufacturers = manufacturers;
	}
	public String getOS() {
		return OS;
	}
	public void setOS(String oS) {
		OS = oS;
	}
	public String getModel() {
		return Model;
	}
	public void setModel(String model) {
		Model = model;
	}
	public String getPlatform() {
		return Platform;
	}
	public void setPlatform(String platform) {
		Platform = platform;
	}
	public String getUserToken() {
		return UserToken;
	}
	public void setUserToken(String userToken) {
		UserToken = userToken;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}



}
