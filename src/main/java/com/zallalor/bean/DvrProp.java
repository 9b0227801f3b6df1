/*
 * Holds three flags, a time shift and a check interval, and carries them across Android process
 * boundaries as a Parcelable. writeToParcel flattens the fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two must always
 * change together.
 */
package com.zallalor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DvrProp implements Parcelable {

	private boolean isSync;
	private boolean isAudioEnable;
	private boolean isGpsEnable;
	private int timeShift;
	private long checkSec;

	public boolean isSync() {
		return isSync;
	}

	public void setSync(boolean isSync) {
		this.isSync = isSync;
	}

	public boolean isAudioEnable() {
		return isAudioEnable;
	}

	public void setAudioEnable(boolean isAudioEnable) {
		this.isAudioEnable = isAudioEnable;
	}

	public boolean isGpsEnable() {
		return isGpsEnable;
	}

	public void setGpsEnable(boolean isGpsEnable) {
		this.isGpsEnable = isGpsEnable;
	}

	public int getTimeShift() {
		return timeShift;
	}

	public void setTimeShift(int timeShift) {
		this.timeShift = timeShift;
	}
	
	public void setCheckSec(long checkSec) {
		this.checkSec = checkSec;
	}
	
	public long getCheckSec() {
		return checkSec;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each boolean goes out as a single byte, 1 or 0, because the reader turns any nonzero
		// byte back into true.
		dest.writeByte((byte) (isSync ? 1 : 0));
		dest.writeByte((byte) (isAudioEnable ? 1 : 0));
		dest.writeByte((byte) (isGpsEnable ? 1 : 0));
		dest.writeInt(timeShift);
		dest.writeLong(checkSec);
	}
	
	/**
	 * Leaves every field at its Java default (false or 0) for callers that fill it through the
	 * setters.
	 */
	public DvrProp(){
		
	}
	
	/**
	 * Reads in exactly the order writeToParcel wrote: three flag bytes, then an int, then a long.
	 * Reordering one side alone shifts every later value into the wrong field.
	 */
	public DvrProp(Parcel source){
		isSync = (0 != source.readByte());
		isAudioEnable = (0 != source.readByte());
		isGpsEnable = (0 != source.readByte());
		timeShift = source.readInt();
		checkSec = source.readLong();
	}

	public static final Parcelable.Creator<DvrProp> CREATOR = new Parcelable.Creator<DvrProp>() {
		@Override
		public DvrProp createFromParcel(Parcel source) {
			return new DvrProp(source);
		}

		@Override
		public DvrProp[] newArray(int size) {
			return new DvrProp[size];
		}
	};

	@Override
	public String toString() {
		return "DvrProp [isSync=" + isSync + ", isAudioEnable=" + isAudioEnable + ", isGpsEnable=" + isGpsEnable
				+ ", timeShift=" + timeShift + ", checkSec=" + checkSec + "]";
	}

}
