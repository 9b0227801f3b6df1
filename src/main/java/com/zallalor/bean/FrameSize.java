/*
 * Carries a frame's width and height across a Parcel as two ints, width first. writeToParcel and
 * the Parcel constructor must keep the same order, or the two values come back swapped.
 */
package com.zallalor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable width and height of the shared frame.
 */
public class FrameSize implements Parcelable {

	private int width;
	private int height;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(width);
		dest.writeInt(height);
	}

	public FrameSize() {

	}

	/**
	 * Reads in writeToParcel's order, so a size written as 1280 by 720 comes back with width 1280
	 * and height 720.
	 */
	public FrameSize(Parcel source) {
		width = source.readInt();
		height = source.readInt();
	}

	public static final Parcelable.Creator<FrameSize> CREATOR = new Parcelable.Creator<FrameSize>() {
		@Override
		public FrameSize createFromParcel(Parcel source) {
			return new FrameSize(source);
		}

		@Override
		public FrameSize[] newArray(int size) {
			return new FrameSize[size];
		}
	};

	@Override
	public String toString() {
		return "FrameSize [width=" + width + ", height=" + height + "]";
	}

}
