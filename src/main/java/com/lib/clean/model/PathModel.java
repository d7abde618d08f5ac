/*
 * Plain data holder with public fields and no behaviour.
 */
package com.lib.clean.model;

/**
 * One junk rule: a display name and the path it points at.
 */
public class PathModel {
	public String name;
	public String path;
}
