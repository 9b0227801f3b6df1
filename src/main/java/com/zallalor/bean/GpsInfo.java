/*
 * Holds a position and speed and carries them across a Parcel as two doubles and a float. The
 * fields are written and read in the order longitude, latitude, speed, and the Parcel constructor
 * that CREATOR calls must match writeToParcel exactly.
 */
package com.zallalor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable GPS fix: longitude, latitude and speed, in that order on the Parcel.
 */
public class GpsInfo implements Parcelable {

	private double longitude;
	private double latitude;
	private float speed;

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
		dest.writeFloat(speed);
	}

	public GpsInfo() {

	}

	/**
	 * Takes longitude before latitude, so GpsInfo(11.5, 48.1, 12f) has latitude 48.1; callers that
	 * hold latitude first must swap them.
	 */
	public GpsInfo(double longitude, double latitude, float speed) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.speed = speed;
	}

	/**
	 * Each read must match the width of what was written: double, double, then float. Reading a
	 * float where a double was written would shift every later value on the Parcel.
	 */
	public GpsInfo(Parcel source) {
		longitude = source.readDouble();
		latitude = source.readDouble();
		speed = source.readFloat();
	}

	public static final Parcelable.Creator<GpsInfo> CREATOR = new Parcelable.Creator<GpsInfo>() {
		@Override
		public GpsInfo createFromParcel(Parcel source) {
			return new GpsInfo(source);
		}

		@Override
		public GpsInfo[] newArray(int size) {
			return new GpsInfo[size];
		}
	};

	@Override
	public String toString() {
		return "GpsInfo [longitude=" + longitude + ", latitude=" + latitude + ", speed=" + speed + "]";
	}

}
