/*
 * Carries one DVR's id and name across a Parcel. writeToParcel writes the id and then the name,
 * and the Parcel constructor, which CREATOR calls, reads them back in that same order, so the two
 * methods must change together.
 */
package com.zallalor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable entry of querySupportDvrDevices: the id that select takes, and a name.
 */
public class DvrDevice implements Parcelable {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
	}

	/**
	 * The empty constructor leaves the id at 0 and the name null; a null name is written and read
	 * back as null.
	 */
	public DvrDevice() {

	}

	public DvrDevice(Parcel source) {
		id = source.readInt();
		name = source.readString();
	}

	public static final Parcelable.Creator<DvrDevice> CREATOR = new Parcelable.Creator<DvrDevice>() {
		@Override
		public DvrDevice createFromParcel(Parcel source) {
			return new DvrDevice(source);
		}

		@Override
		public DvrDevice[] newArray(int size) {
			return new DvrDevice[size];
		}
	};

	@Override
	public String toString() {
		return "DvrDevice [id=" + id + ", name=" + name + "]";
	}

}
