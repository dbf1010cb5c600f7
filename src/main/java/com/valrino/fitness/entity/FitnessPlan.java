/*
 * A plan as its list of stages; the getter hands out the list itself, not a copy.
 */
package com.valrino.fitness.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 学习计划
 */

public class FitnessPlan implements Serializable {
	private List<FitnessStage> fstages; //计划的阶段

	public List<FitnessStage> getFstages() {
		return fstages;
	}
}
