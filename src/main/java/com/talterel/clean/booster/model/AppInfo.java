/*
 * Plain mutable holder of one app's values (icon, names, paths, version, sizes, install time,
 * battery figure, pid) with no behavior; flag starts false.
 */
package com.talterel.clean.booster.model;

import android.graphics.drawable.Drawable;

public class AppInfo {

	public Drawable icon;
	public String appName;
	public String packageName;
	public String fileName;
	public String versionName;
	public String codePath;
	public boolean checked;
	public long cacheSize;
	public long dataSize;
	public long codeSize;
	public long totalSize;
	public String size;
	public String installTime;
	public long installTimeLong;
	public boolean flag = false;
	public float battery;
	public int pid;

}
