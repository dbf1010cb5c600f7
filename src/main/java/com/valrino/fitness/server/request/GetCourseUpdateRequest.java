/*
 * Carries a course id and an update number beside the user and role ids it passes to the
 * CommonRequest constructor, all as plain strings with getters and setters.
 */
package com.valrino.fitness.server.request;

public class GetCourseUpdateRequest extends CommonRequest{
	private String courseId;
	private String updateNum;
	
	public GetCourseUpdateRequest(String userId, String roleId, String courseId, String updateNum) {
		super(userId, roleId);
		this.courseId = courseId;
		this.updateNum = updateNum;
	}
	
	public String getCourseId() {
		return courseId;
	}
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public String getUpdateNum() {
		return updateNum;
	}
	public void setUpdateNum(String updateNum) {
		this.updateNum = updateNum;
	}
	
}
