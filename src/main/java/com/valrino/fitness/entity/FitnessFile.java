/*
 * Serializable holder of one file address, exposing only a getter.
 */
package com.valrino.fitness.entity;

import java.io.Serializable;

/**
 * 资源文件
 */

public class FitnessFile implements Serializable {
	private String fileUrl; //文件地址

	public String getFileUrl() {
		return fileUrl;
	}
}
