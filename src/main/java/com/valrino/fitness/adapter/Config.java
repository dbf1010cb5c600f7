/*
 * Sets how many images make up one page of the paged image grid.
 */
package com.valrino.fitness.adapter;

public class Config {

	/**
	 * 每页展示的图片个数
	 */
	public static final int PAGE_SIZE = 9;
	
}
