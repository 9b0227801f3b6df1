/*
 * Describes one playback entry as four ints (n, attr, type, index) plus a name and a time string,
 * and carries it across processes as a Parcelable. The ATTR constants give names to attr codes 0
 * to 5 for video and image entries in locked and unlocked forms. getTimeLabel derives a shorter
 * display string from time.
 */
package com.zallalor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayItem implements Parcelable {

	public static final int ATTR_X_VIDEO = 0;
	public static final int ATTR_X_IMAGE = 1;
	public static final int ATTR_UNLOCK_VIDEO = 2;
	public static final int ATTR_LOCK_VIDEO = 3;
	public static final int ATTR_UNLOCK_IMAGE = 4;
	public static final int ATTR_LOCK_IMAGE = 5;

	private int n;
	private int attr;
	private int type;
	private int index;
	private String name;
	private String time;

	public PlayItem() {
	}

	public PlayItem(int n, int attr, int type, int index, String name, String time) {
		this.n = n;
		this.attr = attr;
		this.type = type;
		this.index = index;
		this.name = name;
		this.time = time;
	}

	public int getN() {
		return n;
	}

	public void setN(int n) {
		this.n = n;
	}

	public int getAttr() {
		return attr;
	}

	public void setAttr(int attr) {
		this.attr = attr;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Cuts the string at its last colon, so "12:30:45" becomes "12:30". A null time gives an empty
	 * string, and a non-null time must contain at least one colon.
	 */
	public String getTimeLabel() {
		if (time == null) {
			return "";
		}
		return time.substring(0, time.lastIndexOf(":"));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes four ints, then two strings. writeString accepts null, so a null name or time
		// comes back as null.
		dest.writeInt(n);
		dest.writeInt(attr);
		dest.writeInt(type);
		dest.writeInt(index);
		dest.writeString(name);
		dest.writeString(time);
	}

	public static final Parcelable.Creator<PlayItem> CREATOR = new Parcelable.Creator<PlayItem>() {
		@Override
		public PlayItem createFromParcel(Parcel source) {
			// Reads the fields in write order into locals, then passes them to the full
			// constructor.
			int n = source.readInt();
			int attr = source.readInt();
			int type = source.readInt();
			int index = source.readInt();
			String name = source.readString();
			String time = source.readString();
			return new PlayItem(n, attr, type, index, name, time);
		}

		@Override
		public PlayItem[] newArray(int size) {
			return new PlayItem[size];
		}
	};

	@Override
	public String toString() {
		return "PlayItem [n=" + n + ", attr=" + attr + ", type=" + type + ", index=" + index + ", name=" + name
				+ ", time=" + time + "]";
	}

}
