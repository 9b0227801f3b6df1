/*
 * Declares the operations a client offers over a DVR: choosing a device, reading its properties,
 * status and versions, controlling recording, GPS and audio, browsing and playing back stored
 * items, and reading frames into caller buffers or shared memory. It uses the same Parcelable
 * beans, DvrProp and DvrStatus, that ICoreClientCallback delivers.
 */
package com.zallalor.cs;

import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.view.Surface;

import com.zallalor.bean.DvrDevice;
import com.zallalor.bean.DvrProp;
import com.zallalor.bean.DvrStatus;
import com.zallalor.bean.FrameSize;

import java.util.List;

public interface IClient {
	public static final int CAMERA_FORWARD_N = 0;
	public static final int CAMERA_BACKWARD_N = 1;

	void release();

	String getAppVersion();

	DvrProp getDvrProp();

	List<DvrDevice> querySupportDvrDevices();

	void select(int dvrId);

	DvrDevice getCurrentDvrDevice();

	boolean isOpened();

	void addSurface(Surface surface);

	void removeSurface(Surface surface);

	boolean getIsAvailable();

	DvrStatus getDvrStatus();

	String getFwVersion();

	void formatTF();

	void startRecord();

	void stopRecord();

	void sosRecord();

	void snapshot();

	void audioOn();

	void audioOff();

	void gpsOn();

	void gpsOff();

	void gpsUpdate(double latitude, double longitude, float speed);

	void enterPlayBack();

	void exitPlayBack();

	boolean isInPlayBack();

	/**
	 * n and attr share their names with PlayItem's fields and with the first two arguments of
	 * ICoreClientCallback.onLoadPlayBack; PlayItem names attr codes 0 to 5.
	 */
	void loadPlayBackN(int n, int attr);

	/**
	 * type and index here, and in unlock, deleteOne and play, share their names with PlayItem's
	 * fields.
	 */
	void lock(int type,int index);

	void unlock(int type,int index);

	void deleteOne(int type,int index);

	void play(int type,int index);

	void stop();

	void pauseResume();

	int getTotalTime();

	int getCurrentTime();

	void fastForward(int speed);

	void fastBackward(int speed);

	int getCameraN();

	void cameraSwitch(int n);

	void sysReset();

	void requestAudioFocus();

	void abandonAudioFocus();

	FrameSize getFrameSize();

	MemoryFile openMemoryFile(int format);

	void closeMemoryFile();

	/**
	 * The caller supplies the array to be filled, and each of the three read methods returns an
	 * int.
	 */
	int readMjpeg(byte[] jpgData);

	int readI420(byte[] i420Data);

	int readYV12(byte[] yv12Data);

	boolean inSharing();

	byte[] getUUID();

	String getUUIDCode();

	void playSound(int which);

	String readKeyStore();

	void writeKeyStore(String keyStore);

	int getEncrypt();

	int getCorePid();

	boolean saveMjpeg(String filePath);

	boolean saveVideo(String filePath, int seconds);

	boolean isLikelyAdas();

	void timeShift(int sec);

	void setShareBufferFd(ParcelFileDescriptor pfd);
	
	byte[] readRoom(int offsetBytes);
	
	boolean writeRoom(int offsetBytes, byte[] data);
	
}
