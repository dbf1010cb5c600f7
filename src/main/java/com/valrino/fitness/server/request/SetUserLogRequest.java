/*
 * Request recording an exercise entry: beside the user and role ids passed to CommonRequest it
 * stores a course id, stage id, stage site and exercise length with getters and setters. Nothing
 * is validated or converted, so callers must supply every value already formatted as text.
 */
package com.valrino.fitness.server.request;

public class SetUserLogRequest extends CommonRequest{
	private String courseId;
	private String stageId;
	private String stageSite;
	private String exerciseLength;
	
	public SetUserLogRequest(String userId,String roleId,String courseId,String stageId,String stageSite,String exerciseLength){
		super(userId,roleId);
		this.courseId = courseId;
		this.stageId = stageId;
		this.stageSite =stageSite;
		this.exerciseLength =exerciseLength;
	}
	
	public String getCourseId() {
		return courseId;
	}
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public String getStageId() {
		return stageId;
	}
	public void setStageId(String stageId) {
		this.stageId = stageId;
	}
	public String getStageSite() {
		return stageSite;
	}
	public void setStageSite(String stageSite) {
		this.stageSite = stageSite;
	}
	public String getExerciseLength() {
		return exerciseLength;
	}
	public void setExerciseLength(String exerciseLength) {
		this.exerciseLength = exerciseLength;
	}
	
}
