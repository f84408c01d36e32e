/*
 * Carries one app component and its category code through parcels, as ClassifyClient does in the
 * classifiedData list of its broadcasts.
 */
package com.calvafen.launcher.common.services;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app and the category code the classify server gave it (-1 = other).
 */
public class ClassifiedInfo implements Parcelable {
	public ComponentName component;
	public int category;

	public ClassifiedInfo(ComponentName component, int category) {
		this.component = component;
		this.category = category;
	}

	private ClassifiedInfo(Parcel in) {
		// Reads the fields in the order writeToParcel writes them, component first and then
		// category, so changing one order means changing the other.
		component = ComponentName.readFromParcel(in);
		category = in.readInt();
	}

	@Override
	public String toString() {
		return "ClassifiedInfo[" + component + ", " + category + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null component is written as a null marker and read back as null.
		ComponentName.writeToParcel(component, dest);
		dest.writeInt(category);
	}

	public static final Parcelable.Creator<ClassifiedInfo> CREATOR = new Parcelable.Creator<ClassifiedInfo>() {
		public ClassifiedInfo createFromParcel(Parcel in) {
			return new ClassifiedInfo(in);
		}

		public ClassifiedInfo[] newArray(int size) {
			return new ClassifiedInfo[size];
		}
	};
}
