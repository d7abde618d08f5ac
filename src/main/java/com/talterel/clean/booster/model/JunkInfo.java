/*
 * Plain holder for one junk entry: path, size, package, boost flag, a path list that starts null,
 * and pid and service lists that start empty.
 */
package com.talterel.clean.booster.model;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;

public class JunkInfo {

	public String path; 			//junk  path
	public long size; 					// junk size
	public String packageName;
	public boolean isBoost;
	public List<String> paths;
	public List<Integer> pids = new ArrayList<Integer>();
	public List<ComponentName> services = new ArrayList<>();
}
