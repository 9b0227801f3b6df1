/*
 * Lists the events a client can be told about: lifecycle and connection changes, availability,
 * firmware version, device status together with its DvrProp, formatting progress, playback
 * listings and position, key and signal input, raw bytes, saved files, GPS paths and locations.
 * Every method only delivers values and returns nothing.
 */
package com.zallalor.cs;

import android.location.Location;

import com.zallalor.bean.DvrProp;
import com.zallalor.bean.DvrStatus;
import com.zallalor.bean.GpsInfo;
import com.zallalor.bean.PlayItem;

import java.util.List;

public interface ICoreClientCallback {

	void onCSCreate();

	void onCSDestory();

	void onConnect();

	void onDisconnect();

	void onIsAvailable(boolean b);

	void onFwVersion(String version);

	void onDvrStatus(DvrStatus status,DvrProp dvrProp);

	void onFormatTFIng();

	void onFormatTFComplete();

	void onLoadPlayBack(int n, int attr,List<PlayItem> items);
	
	void onPlaying(int currentTime, int totalTime);

	void onHomeBack();

	void onDvrKey(int keyCode);

	void onAny(byte[] data);

	void onTurnSignal(int signal);

	void onSaveComplete(String filePath);

	void onPlayBack(boolean playing);

	void onPathed(List<GpsInfo> gpsInfoList);

	void onLocation(Location location);

}
