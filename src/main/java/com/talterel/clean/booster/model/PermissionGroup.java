/*
 * Named group of PermissionItem entries with dangerous and expanded flags; the item list starts
 * empty.
 */
package com.talterel.clean.booster.model;

import java.util.ArrayList;
import java.util.List;

public class PermissionGroup {
	public List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
	public String groupName;
	public boolean dangerous;
	public boolean isExpanded;
}
