package com.talterel.clean.booster.model;

/**
 * Pairs a display title with a file path; neither is validated.
 */
public class PathInfo {

	public String title; // title
	public String path; // file path
	
}
