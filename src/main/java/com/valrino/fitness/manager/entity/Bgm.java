/*
 * Plain holder of one background-music choice, keyed by role id and course id, with the music path
 * as free text; no values are checked.
 */
package com.valrino.fitness.manager.entity;

/**
 * 角色在某课程下选择的背景音乐
 */

public class Bgm {
	private String roleId;
	private int courseId;
	private String musicPath; //音乐文件路径，"default" 为系统音乐

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public String getMusicPath() {
		return musicPath;
	}

	public void setMusicPath(String musicPath) {
		this.musicPath = musicPath;
	}
}
