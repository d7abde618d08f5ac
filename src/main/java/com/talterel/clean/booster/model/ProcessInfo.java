/*
 * Parcelable holder for a running app's icon, names, pid list, icon resource and memory size with
 * its text form, sorted largest memory first. Parceling carries only appName, packageName,
 * iconRes, memorySize and size, in that order on both sides.
 */
package com.talterel.clean.booster.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.talterel.clean.booster.R;

import java.util.ArrayList;

public class ProcessInfo implements Comparable<ProcessInfo>, Parcelable{

	
	public Drawable icon;
	public String appName ;
	public String packageName;
	public ArrayList<Integer> pids = new ArrayList<Integer>();
	/**
	 * Defaults to R.drawable.icon_ad until a caller assigns another resource.
	 */
	public int iconRes = R.drawable.icon_ad;
	public long memorySize;
	public String size;
	
	public ProcessInfo() {
		
	}

	/**
	 * The read order must match writeToParcel exactly; icon is not carried, so it is null here,
	 * and pids is a fresh empty list.
	 */
	protected ProcessInfo(Parcel in) {
		appName = in.readString();
		packageName = in.readString();
		iconRes = in.readInt();
		memorySize = in.readLong();
		size = in.readString();
	}

	public static final Creator<ProcessInfo> CREATOR = new Creator<ProcessInfo>() {
		@Override
		public ProcessInfo createFromParcel(Parcel in) {
			return new ProcessInfo(in);
		}

		@Override
		public ProcessInfo[] newArray(int size) {
			return new ProcessInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appName);
		dest.writeString(packageName);
		dest.writeInt(iconRes);
		dest.writeLong(memorySize);
		dest.writeString(size);
	}

	/**
	 * Descending by memorySize: comparing 300 with 100 returns -1, so 300 sorts first; equal sizes
	 * return 0.
	 */
	@Override
	public int compareTo(ProcessInfo otherInfo) {
		if (this.memorySize == otherInfo.memorySize) {
			return 0;
		} else {
			return this.memorySize > otherInfo.memorySize?-1:1 ;
		}
	}
	
}
