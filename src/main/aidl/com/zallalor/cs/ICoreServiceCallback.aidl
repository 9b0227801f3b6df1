package com.zallalor.cs;

import android.location.Location;
import com.zallalor.bean.DvrProp;
import com.zallalor.bean.DvrStatus;
import com.zallalor.bean.GpsInfo;
import com.zallalor.bean.PlayItem;

/**
 * Events the DVR service reports to one selected client.
 */
interface ICoreServiceCallback {

	void onConnected();

	void onDisConnected();

	void onIsAvailable(boolean isAvailable);

	void onFwVersion(String fwVersion);

	void onDvrStatus(in DvrStatus dvrStatus, in DvrProp dvrProp);

	void onFormatTFIng();

	void onFormatTFComplete();

	void onLoadPlayBack(int n, int attr, in List<PlayItem> items);

	void onPlaying(int currentTime, int totalTime);

	void onDvrKey(int code);

	void onAny(in byte[] data);

	void onTurnSignal(int flag);

	void onHomeBack();

	// The service changed the selected DVR id.
	void onSelect(int id);

	void onSaveComplete(String filename);

	void onPlayBack(boolean flag);

	void onPathed(in List<GpsInfo> infos);

	void onLocation(in Location location);

}
