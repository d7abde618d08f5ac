/*
 * Plain holder for one permission's name, label, description and dangerous flag.
 */
package com.talterel.clean.booster.model;

public class PermissionItem {
	public String name;
	public String lable;
	public String description;
	public boolean dangerous;
}
