/*
 * Packs seven boolean states into a Parcelable so they can cross process boundaries;
 * ICoreClientCallback.onDvrStatus hands one over together with a DvrProp. The Parcel form is just
 * seven bytes, one per flag, written by writeToParcel and read back by the Parcel constructor in
 * the same order.
 */
package com.zallalor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DvrStatus implements Parcelable {

	private boolean isSync;
	private boolean isCameraSwitch;
	private boolean isTFExist;
	private boolean isTFError;
	private boolean isRecording;
	private boolean isSosOn;
	private boolean isTFFull;

	public boolean isSync() {
		return isSync;
	}

	public void setSync(boolean isSync) {
		this.isSync = isSync;
	}

	public boolean isCameraSwitch() {
		return isCameraSwitch;
	}

	public void setCameraSwitch(boolean isCameraSwitch) {
		this.isCameraSwitch = isCameraSwitch;
	}

	public boolean isTFExist() {
		return isTFExist;
	}

	public void setTFExist(boolean isTFExist) {
		this.isTFExist = isTFExist;
	}

	public boolean isTFError() {
		return isTFError;
	}

	public void setTFError(boolean isTFError) {
		this.isTFError = isTFError;
	}

	public boolean isRecording() {
		return isRecording;
	}

	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}

	public boolean isSosOn() {
		return isSosOn;
	}

	public void setSosOn(boolean isSosOn) {
		this.isSosOn = isSosOn;
	}

	public boolean isTFFull() {
		return isTFFull;
	}

	public void setTFFull(boolean isTFFull) {
		this.isTFFull = isTFFull;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here is the wire format: isSync, isCameraSwitch, isTFExist, isTFError,
		// isRecording, isSosOn, isTFFull, each as 1 or 0.
		dest.writeByte((byte) (isSync ? 1 : 0));
		dest.writeByte((byte) (isCameraSwitch ? 1 : 0));
		dest.writeByte((byte) (isTFExist ? 1 : 0));
		dest.writeByte((byte) (isTFError ? 1 : 0));
		dest.writeByte((byte) (isRecording ? 1 : 0));
		dest.writeByte((byte) (isSosOn ? 1 : 0));
		dest.writeByte((byte) (isTFFull ? 1 : 0));
	}
	
	/**
	 * All seven flags start out false until set.
	 */
	public DvrStatus(){
		
	}
	
	/**
	 * Any nonzero byte reads as true. The seven reads must stay in step with writeToParcel, or
	 * flags land in the wrong fields.
	 */
	public DvrStatus(Parcel source){
		isSync = (0 != source.readByte());
		isCameraSwitch = (0 != source.readByte());
		isTFExist = (0 != source.readByte());
		isTFError = (0 != source.readByte());
		isRecording = (0 != source.readByte());
		isSosOn = (0 != source.readByte());
		isTFFull = (0 != source.readByte());
	}

	/**
	 * Lets Parcel reads of a single object or a typed array rebuild instances; newArray only
	 * allocates, so every slot starts null.
	 */
	public static final Parcelable.Creator<DvrStatus> CREATOR = new Parcelable.Creator<DvrStatus>() {
		@Override
		public DvrStatus createFromParcel(Parcel source) {
			return new DvrStatus(source);
		}

		@Override
		public DvrStatus[] newArray(int size) {
			return new DvrStatus[size];
		}
	};

	@Override
	public String toString() {
		return "DvrStatus [isSync=" + isSync + ", isCameraSwitch=" + isCameraSwitch + ", isTFExist=" + isTFExist
				+ ", isTFError=" + isTFError + ", isRecording=" + isRecording + ", isSosOn=" + isSosOn + "]";
	}

}
