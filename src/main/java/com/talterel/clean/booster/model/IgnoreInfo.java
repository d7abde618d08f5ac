/*
 * Parcelable holder of an app's icon, name and package name that sorts by app name. Only
 * packageName then appName are written to a Parcel and read back in that same order, so icon is
 * null after unparceling.
 */
package com.talterel.clean.booster.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class IgnoreInfo implements Comparable<IgnoreInfo>, Parcelable{

	public Drawable icon;
	public String appName;
	public String packageName;
	
	public IgnoreInfo(){
		
	}

	protected IgnoreInfo(Parcel in) {
		packageName = in.readString();
		appName = in.readString();
	}

	public static final Creator<IgnoreInfo> CREATOR = new Creator<IgnoreInfo>() {
		@Override
		public IgnoreInfo createFromParcel(Parcel in) {
			return new IgnoreInfo(in);
		}

		@Override
		public IgnoreInfo[] newArray(int size) {
			return new IgnoreInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeString(appName);
	}

	@Override
	public int compareTo(IgnoreInfo o) {

		// Orders alphabetically by appName through String.compareTo; a null appName on either side
		// throws NullPointerException.
		return this.appName.compareTo(o.appName);

	}
}
