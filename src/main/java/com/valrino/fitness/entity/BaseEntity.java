/*
 * Serializable base of the entities, holding the int id that every subclass inherits.
 */
package com.valrino.fitness.entity;

import java.io.Serializable;

/**
 * 实体基类，id 与本地表中的 INTEGER id 列对应
 */

public class BaseEntity implements Serializable {
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
