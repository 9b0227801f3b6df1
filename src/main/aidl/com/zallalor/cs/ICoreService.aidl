package com.zallalor.cs;

import android.view.Surface;
import com.zallalor.bean.DvrDevice;
import com.zallalor.bean.DvrProp;
import com.zallalor.bean.DvrStatus;
import com.zallalor.bean.FrameSize;
import com.zallalor.cs.ICoreServiceCallback;

/**
 * The DVR service. Every call but the four without an id acts on the DVR that select returned.
 */
interface ICoreService {

	String getAppVersion();

	DvrProp getDvrProp();

	List<DvrDevice> querySupportDvrDevices();

	int getCorePid();

	// Returns the id to use from then on; pid and pname identify the caller.
	int select(int dvrId, int pid, String pname, ICoreServiceCallback callback);

	DvrDevice getCurrentDvrDevice(int dvrId);

	boolean isOpened(int dvrId);

	boolean getIsAvailable(int dvrId);

	DvrStatus getDvrStatus(int dvrId);

	String getFwVersion(int dvrId);

	// A surface is known by its id, the client's hashCode of it.
	void addSurface(int dvrId, int id, in Surface surface);

	void removeSurface(int dvrId, int id);

	void checkSurface(int dvrId, int id);

	void formatTF(int dvrId);

	void startRecord(int dvrId);

	void stopRecord(int dvrId);

	void sosRecord(int dvrId);

	void snapshot(int dvrId);

	void audioOn(int dvrId);

	void audioOff(int dvrId);

	void gpsOn(int dvrId);

	void gpsOff(int dvrId);

	void gpsUpdate(int dvrId, double longitude, double latitude, float speed);

	void enterPlayBack(int dvrId);

	void exitPlayBack(int dvrId);

	boolean isInPlayBack(int dvrId);

	void loadPlayBackN(int dvrId, int n, int attr);

	void lock(int dvrId, int type, int index);

	void unlock(int dvrId, int type, int index);

	void deleteOne(int dvrId, int type, int index);

	void play(int dvrId, int type, int index);

	void stop(int dvrId);

	void pauseResume(int dvrId);

	int getTotalTime(int dvrId);

	int getCurrentTime(int dvrId);

	void fastForward(int dvrId, int speed);

	void fastBackward(int dvrId, int speed);

	int getCameraN(int dvrId);

	void cameraSwitch(int dvrId, int n);

	void sysReset(int dvrId);

	void requestAudioFocus(int dvrId);

	void abandonAudioFocus(int dvrId);

	void playSound(int dvrId, int which);

	void timeShift(int dvrId, int sec);

	FrameSize getFrameSize(int dvrId);

	ParcelFileDescriptor openMemoryFile(int dvrId, int format);

	void closeMemoryFile(int dvrId);

	void setShareBufferFd(int dvrId, in ParcelFileDescriptor pfd);

	boolean inSharing(int dvrId);

	byte[] getUUID(int dvrId);

	int getEncrypt(int dvrId);

	byte[] readRoom(int dvrId, int index);

	boolean writeRoom(int dvrId, int index, in byte[] data);

	String readKeyStore(int dvrId);

	void writeKeyStore(int dvrId, String keyStore);

	boolean saveMjpeg(int dvrId, String filename);

	boolean saveVideo(int dvrId, String filename, int sec);

	boolean isLikelyAdas(int dvrId);

}
