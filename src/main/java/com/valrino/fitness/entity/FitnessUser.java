/*
 * User info reduced to the per-course levels, returned as the same list object.
 */
package com.valrino.fitness.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 用户信息
 */

public class FitnessUser implements Serializable {
	private List<FitnessLevel> fitnessLevels; //各课程的级别

	public List<FitnessLevel> getFitnessLevels() {
		return fitnessLevels;
	}
}
