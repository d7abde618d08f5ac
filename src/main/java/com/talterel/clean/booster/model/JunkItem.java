/*
 * Named group of JunkInfo entries with a size; the entry list starts empty.
 */
package com.talterel.clean.booster.model;

import java.util.ArrayList;
import java.util.List;

public class JunkItem {
	public String name; 					// title
	public long size; 					// junk size 
	public List<JunkInfo> junkInfos = new ArrayList<JunkInfo>(); 	// JunkItem->JunkInfo
}
