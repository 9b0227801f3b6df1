package com.zallalor.cardvr;

import android.content.Context;
import android.location.Location;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Surface;

import com.zallalor.bean.DvrDevice;
import com.zallalor.bean.DvrProp;
import com.zallalor.bean.DvrStatus;
import com.zallalor.bean.FrameSize;
import com.zallalor.bean.GpsInfo;
import com.zallalor.bean.PlayItem;
import com.zallalor.cs.AudioMonitor;
import com.zallalor.cs.ICoreService;
import com.zallalor.cs.ICoreServiceCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the DVR service app (com.zallalor.cardvr) and its dash-cam device, which can't be
 * had here. It keeps each DVR's state in memory, answers from it and reports changes through the
 * callback handed to select. Frames are a plain test picture: the device itself is not rebuilt.
 */
public class CoreServiceStandIn extends ICoreService.Stub {

	private static final int WIDTH = 1280;
	private static final int HEIGHT = 720;
	// Layout of the shared frame file, as CoreClient reads it.
	private static final int YUV_DATA_SIZE = WIDTH * HEIGHT * 3 / 2;
	private static final int MJPEG_DATA_OFFSET = YUV_DATA_SIZE + 4;
	private static final int MJPEG_DATA_SIZE = 307200;
	// The encrypt code of this device: getUUIDCode gives the id's bytes in hex.
	private static final int ENCRYPT = 0x51;

	private final Context mContext;
	private final SparseArray<Dvr> mDvrs = new SparseArray<Dvr>();
	private Dvr mCurrent;

	private static final class Dvr {
		private final DvrDevice mDevice = new DvrDevice();
		private ICoreServiceCallback mCallback;
		private DvrStatus mStatus;
		private DvrProp mProp;
		private int mCameraN;
		private int mSound;
		private boolean mInPlayBack;
		private long mRecordStart;
		private final List<PlayItem> mItems = new ArrayList<PlayItem>();
		// The length in seconds of each clip, by index.
		private final SparseIntArray mSeconds = new SparseIntArray();
		private int mNextIndex;
		private PlayItem mPlaying;
		private int mCurrentTime;
		private boolean mPaused;
		private final List<GpsInfo> mPath = new ArrayList<GpsInfo>();
		private final SparseArray<Surface> mSurfaces = new SparseArray<Surface>();
		private File mFrameFile;
		private ParcelFileDescriptor mMemory;
		private ParcelFileDescriptor mShareFd;
		private String mKeyStore;
		private byte[] mRoom = new byte[0];

		private Dvr(int id) {
			mDevice.setId(id);
			mDevice.setName("DVR " + id);
			reset();
		}

		private void reset() {
			mStatus = new DvrStatus();
			mStatus.setTFExist(true);
			mProp = new DvrProp();
			mCameraN = 0;
		}

		private void reportStatus() throws RemoteException {
			mCallback.onDvrStatus(mStatus, mProp);
		}

		private PlayItem find(int type, int index) {
			for (PlayItem item : mItems) {
				if (item.getType() == type && item.getIndex() == index) {
					return item;
				}
			}
			return null;
		}

		// A new clip or picture of the current camera.
		private void addItem(int attr, int seconds) {
			int type = (attr == PlayItem.ATTR_UNLOCK_IMAGE) ? PlayItem.ATTR_X_IMAGE : PlayItem.ATTR_X_VIDEO;
			String name = ((type == PlayItem.ATTR_X_IMAGE) ? "IMG_" : "VID_") + mNextIndex;
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			mSeconds.put(mNextIndex, seconds);
			mItems.add(new PlayItem(mCameraN, attr, type, mNextIndex++, name, time));
		}

		private void reportPlaying() throws RemoteException {
			mCallback.onPlaying(mCurrentTime, totalTime());
		}

		private int totalTime() {
			return (mPlaying == null) ? 0 : mSeconds.get(mPlaying.getIndex());
		}

		// A marker-only JPEG that names the DVR and camera in a comment segment.
		private byte[] mjpeg() {
			byte[] text = (mDevice.getName() + " camera " + mCameraN).getBytes(StandardCharsets.US_ASCII);
			ByteBuffer buffer = ByteBuffer.allocate(text.length + 8);
			buffer.putShort((short) 0xFFD8).putShort((short) 0xFFFE).putShort((short) (text.length + 2));
			buffer.put(text).putShort((short) 0xFFD9);
			return buffer.array();
		}
	}

	public CoreServiceStandIn(Context context) {
		mContext = context;
	}

	private Dvr dvr(int dvrId) {
		return mDvrs.get(dvrId);
	}

	@Override
	public synchronized String getAppVersion() {
		return "1.0";
	}

	@Override
	public synchronized DvrProp getDvrProp() {
		return (mCurrent == null) ? null : mCurrent.mProp;
	}

	@Override
	public synchronized List<DvrDevice> querySupportDvrDevices() {
		List<DvrDevice> devices = new ArrayList<DvrDevice>();
		for (int i = 0; i < mDvrs.size(); ++i) {
			devices.add(mDvrs.valueAt(i).mDevice);
		}
		return devices;
	}

	@Override
	public int getCorePid() {
		return Process.myPid();
	}

	@Override
	public synchronized int select(int dvrId, int pid, String pname, ICoreServiceCallback callback) throws RemoteException {
		Dvr dvr = dvr(dvrId);
		if (dvr == null) {
			dvr = new Dvr(dvrId);
			mDvrs.put(dvrId, dvr);
		}
		dvr.mCallback = callback;
		mCurrent = dvr;
		callback.onConnected();
		callback.onIsAvailable(true);
		callback.onFwVersion(getFwVersion(dvrId));
		dvr.reportStatus();
		return dvrId;
	}

	@Override
	public synchronized DvrDevice getCurrentDvrDevice(int dvrId) {
		Dvr dvr = dvr(dvrId);
		return (dvr == null) ? null : dvr.mDevice;
	}

	@Override
	public synchronized boolean isOpened(int dvrId) {
		return dvr(dvrId) != null;
	}

	@Override
	public synchronized boolean getIsAvailable(int dvrId) {
		Dvr dvr = dvr(dvrId);
		return dvr != null && dvr.mCallback != null;
	}

	@Override
	public synchronized DvrStatus getDvrStatus(int dvrId) {
		Dvr dvr = dvr(dvrId);
		return (dvr == null) ? null : dvr.mStatus;
	}

	@Override
	public synchronized String getFwVersion(int dvrId) {
		return (dvr(dvrId) == null) ? null : "FW-" + dvrId + ".1";
	}

	@Override
	public synchronized void addSurface(int dvrId, int id, Surface surface) {
		Dvr dvr = dvr(dvrId);
		if (dvr != null) {
			dvr.mSurfaces.put(id, surface);
		}
	}

	@Override
	public synchronized void removeSurface(int dvrId, int id) {
		Dvr dvr = dvr(dvrId);
		if (dvr != null) {
			dvr.mSurfaces.remove(id);
		}
	}

	// A surface that is no longer valid is dropped.
	@Override
	public synchronized void checkSurface(int dvrId, int id) {
		Dvr dvr = dvr(dvrId);
		if (dvr != null) {
			Surface surface = dvr.mSurfaces.get(id);
			if (surface != null && !surface.isValid()) {
				dvr.mSurfaces.remove(id);
			}
		}
	}

	@Override
	public synchronized void formatTF(int dvrId) throws RemoteException {
		Dvr dvr = dvr(dvrId);
		if (dvr != null) {
			dvr.mCallback.onFormatTFIng();
			dvr.mItems.clear();
			dvr.mCallback.onFormatTFComplete();
		}
	}

	@Override
	public synchronized void startRecord(int dvrId) throws RemoteException {
		Dvr dvr = dvr(dvrId);
		if (dvr != null && !dvr.mStatus.isRecording()) {
			dvr.mStatus.setRecording(true);
			dvr.mRecordStart = SystemClock.elapsedRealtime();
			dvr.reportStatus();
		}
	}

	// Ends the recording; the clip is kept unlocked, or locked when it was an SOS recording.
	@Override
	public synchronized void stopRecord(int dvrId) throws RemoteException {
		Dvr dvr = dvr(dvrId);
		if (dvr != null && dvr.mStatus.isRecording()) {
			int seconds = (int) ((SystemClock.elapsedRealtime() - dvr.mRecordStart) / 1000);
			dvr.addItem(dvr.mStatus.isSosOn() ? PlayItem.ATTR_LOCK_VIDEO : PlayItem.ATTR_UNLOCK_VIDEO, seconds);
			dvr.mStatus.setRecording(false);
			dvr.mStatus.setSosOn(false);
			dvr.reportStatus();
		}
	}

	@Override
	public synchronized void sosRecord(int dvrId) throws RemoteException {
		Dvr dvr = dvr(dvrId);
		if (dvr != null) {
			if (!dvr.mStatus.isRecording()) {
				dvr.mRecordStart = SystemClock.elapsedRealtime();
			}
			dvr.mStatus.setRecording(true);
			dvr.mStatus.setSosOn(true);
			dvr.reportStatus();
		}
	}

	@Override
	public synchronized void snapshot(int dvrId) {
		Dvr dvr = dvr(dvrId);
		if (dvr != null) {
			dvr.addItem(PlayItem.ATTR_UNLOCK_IMAGE, 0);
		}
	}

	@Override
	public synchronized void audioOn(int dvrId) throws RemoteException {
		setAudio(dvr(dvrId), true);
	}

	@Override
	public synchronized void audioOff(int dvrId) throws RemoteException {
		setAudio(dvr(dvrId), false);
	}

	private void setAudio(Dvr dvr, boolean enable) throws RemoteException {
		if (dvr != null) {
			dvr.mProp.setAudioEnable(enable);
			dvr.reportStatus();
		}
	}

	@Override
	public synchronized void gpsOn(int dvrId) throws RemoteException {
		setGps(dvr(dvrId), true);
	}

	@Override
	public synchronized void gpsOff(int dvrId) throws RemoteException {
		setGps(dvr(dvrId), false);
	}

	private void setGps(Dvr dvr, boolean enable) throws RemoteException {
		if (dvr != null) {
			dvr.mProp.setGpsEnable(enable);
			dvr.reportStatus();
		}
	}

	@Override
	public synchronized void gpsUpdate(int dvrId, double longitude, double latitude, float speed) throws RemoteException {
		Dvr dvr = dvr(dvrId);
		if (dvr != null) {
			dvr.mPath.add(new GpsInfo(longitude, latitude, speed));
			dvr.mCallback.onPathed(new ArrayList<GpsInfo>(dvr.mPath));
			Location location = new Location("dvr");
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			location.setSpeed(speed);
			dvr.mCallback.onLocation(location);
		}
	}

	@Override
	public synchronized void enterPlayBack(int dvrId) throws RemoteException {
		setPlayBack(dvr(dvrId), true);
	}

	@Override
	public synchronized void exitPlayBack(int dvrId) throws RemoteException {
		setPlayBack(dvr(dvrId), false);
	}

	private void setPlayBack(Dvr dvr, boolean flag) throws RemoteException {
		if (dvr != null) {
			dvr.mInPlayBack = flag;
			dvr.mCallback.onPlayBack(flag);
		}
	}

	@Override
	public synchronized boolean isInPlayBack(int dvrId) {
		Dvr dvr = dvr(dvrId);
		return dvr != null && dvr.mInPlayBack;
	}

	// ATTR_X_VIDEO matches any video, ATTR_X_IMAGE any image, any other attr only itself.
	@Override
	public synchronized void loadPlayBackN(int dvrId, int n, int attr) throws RemoteException {
		Dvr dvr = dvr(dvrId);
		if (dvr != null) {
			List<PlayItem> items = new ArrayList<PlayItem>();
			for (PlayItem item : dvr.mItems) {
				boolean match = (attr == PlayItem.ATTR_X_VIDEO || attr == PlayItem.ATTR_X_IMAGE) ? item.getType() == attr : item.getAttr() == attr;
				if (item.getN() == n && match) {
					items.add(item);
				}
			}
			dvr.mCallback.onLoadPlayBack(n, attr, items);
		}
	}

	// LOCK_ follows UNLOCK_ by one for both videos and images.
	@Override
	public synchronized void lock(int dvrId, int type, int index) {
		Dvr dvr = dvr(dvrId);
		PlayItem item = (dvr == null) ? null : dvr.find(type, index);
		if (item != null && (item.getAttr() == PlayItem.ATTR_UNLOCK_VIDEO || item.getAttr() == PlayItem.ATTR_UNLOCK_IMAGE)) {
			item.setAttr(item.getAttr() + 1);
		}
	}

	@Override
	public synchronized void unlock(int dvrId, int type, int index) {
		Dvr dvr = dvr(dvrId);
		PlayItem item = (dvr == null) ? null : dvr.find(type, index);
		if (item != null && (item.getAttr() == PlayItem.ATTR_LOCK_VIDEO || item.getAttr() == PlayItem.ATTR_LOCK_IMAGE)) {
			item.setAttr(item.getAttr() - 1);
		}
	}

	@Override
	public synchronized void deleteOne(int dvrId, int type, int index) {
		Dvr dvr = dvr(dvrId);
		if (dvr != null) {
			dvr.mItems.remove(dvr.find(type, index));
		}
	}

	@Override
	public synchronized void play(int dvrId, int type, int index) throws RemoteException {
		Dvr dvr = dvr(dvrId);
		PlayItem item = (dvr == null) ? null : dvr.find(type, index);
		if (item != null) {
			dvr.mPlaying = item;
			dvr.mCurrentTime = 0;
			dvr.mPaused = false;
			dvr.reportPlaying();
		}
	}

	@Override
	public synchronized void stop(int dvrId) throws RemoteException {
		Dvr dvr = dvr(dvrId);
		if (dvr != null && dvr.mPlaying != null) {
			dvr.mCurrentTime = 0;
			dvr.reportPlaying();
			dvr.mPlaying = null;
		}
	}

	@Override
	public synchronized void pauseResume(int dvrId) throws RemoteException {
		Dvr dvr = dvr(dvrId);
		if (dvr != null && dvr.mPlaying != null) {
			dvr.mPaused = !dvr.mPaused;
			dvr.reportPlaying();
		}
	}

	@Override
	public synchronized int getTotalTime(int dvrId) {
		Dvr dvr = dvr(dvrId);
		return (dvr == null) ? 0 : dvr.totalTime();
	}

	@Override
	public synchronized int getCurrentTime(int dvrId) {
		Dvr dvr = dvr(dvrId);
		return (dvr == null) ? 0 : dvr.mCurrentTime;
	}

	// Moves the current time by speed seconds, within the item's length.
	@Override
	public synchronized void fastForward(int dvrId, int speed) throws RemoteException {
		seek(dvr(dvrId), speed);
	}

	@Override
	public synchronized void fastBackward(int dvrId, int speed) throws RemoteException {
		seek(dvr(dvrId), -speed);
	}

	private void seek(Dvr dvr, int seconds) throws RemoteException {
		if (dvr != null && dvr.mPlaying != null) {
			dvr.mCurrentTime = Math.max(0, Math.min(dvr.totalTime(), dvr.mCurrentTime + seconds));
			dvr.reportPlaying();
		}
	}

	@Override
	public synchronized int getCameraN(int dvrId) {
		Dvr dvr = dvr(dvrId);
		return (dvr == null) ? -1 : dvr.mCameraN;
	}

	@Override
	public synchronized void cameraSwitch(int dvrId, int n) throws RemoteException {
		Dvr dvr = dvr(dvrId);
		if (dvr != null) {
			dvr.mCameraN = n;
			dvr.mStatus.setCameraSwitch(n != 0);
			dvr.reportStatus();
		}
	}

	@Override
	public synchronized void sysReset(int dvrId) throws RemoteException {
		Dvr dvr = dvr(dvrId);
		if (dvr != null) {
			dvr.reset();
			dvr.reportStatus();
		}
	}

	// The vendor is asked through AudioMonitor's broadcasts.
	@Override
	public void requestAudioFocus(int dvrId) {
		AudioMonitor.sendRequestAudioFocus(mContext);
	}

	@Override
	public void abandonAudioFocus(int dvrId) {
		AudioMonitor.sendAbandonAudioFocus(mContext);
	}

	@Override
	public synchronized void playSound(int dvrId, int which) {
		Dvr dvr = dvr(dvrId);
		if (dvr != null) {
			dvr.mSound = which;
		}
	}

	@Override
	public synchronized void timeShift(int dvrId, int sec) throws RemoteException {
		Dvr dvr = dvr(dvrId);
		if (dvr != null) {
			dvr.mProp.setTimeShift(sec);
			dvr.reportStatus();
		}
	}

	@Override
	public synchronized FrameSize getFrameSize(int dvrId) {
		if (dvr(dvrId) == null) {
			return null;
		}
		FrameSize size = new FrameSize();
		size.setWidth(WIDTH);
		size.setHeight(HEIGHT);
		return size;
	}

	/**
	 * Writes one frame of the current camera: an I420 picture whose Y plane is a gradient and whose
	 * U and V planes hold 0x40 and 0xC0, its length word, then the MJPEG frame and its length word,
	 * both words little-endian.
	 */
	@Override
	public synchronized ParcelFileDescriptor openMemoryFile(int dvrId, int format) {
		Dvr dvr = dvr(dvrId);
		if (dvr == null) {
			return null;
		}
		ByteBuffer frame = ByteBuffer.allocate(MJPEG_DATA_OFFSET + MJPEG_DATA_SIZE + 4).order(ByteOrder.LITTLE_ENDIAN);
		int unit = WIDTH * HEIGHT;
		for (int i = 0; i < unit; ++i) {
			frame.put((byte) (i % WIDTH + dvr.mCameraN));
		}
		byte[] u = new byte[unit / 4];
		byte[] v = new byte[unit / 4];
		Arrays.fill(u, (byte) 0x40);
		Arrays.fill(v, (byte) 0xC0);
		frame.put(u).put(v).putInt(YUV_DATA_SIZE);
		byte[] mjpeg = dvr.mjpeg();
		frame.put(mjpeg).putInt(MJPEG_DATA_OFFSET + MJPEG_DATA_SIZE, mjpeg.length);
		try {
			closeMemoryFile(dvrId);
			dvr.mFrameFile = File.createTempFile("dvr" + dvrId, ".frame", mContext.getCacheDir());
			try (FileOutputStream out = new FileOutputStream(dvr.mFrameFile)) {
				out.write(frame.array());
			}
			dvr.mMemory = ParcelFileDescriptor.open(dvr.mFrameFile, ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (IOException e) {
			return null;
		}
		return dvr.mMemory;
	}

	@Override
	public synchronized void closeMemoryFile(int dvrId) {
		Dvr dvr = dvr(dvrId);
		if (dvr != null && dvr.mMemory != null) {
			try {
				dvr.mMemory.close();
			} catch (IOException e) {
				// ignore
			}
			dvr.mFrameFile.delete();
			dvr.mMemory = null;
		}
	}

	@Override
	public synchronized void setShareBufferFd(int dvrId, ParcelFileDescriptor pfd) {
		Dvr dvr = dvr(dvrId);
		if (dvr != null) {
			dvr.mShareFd = pfd;
		}
	}

	@Override
	public synchronized boolean inSharing(int dvrId) {
		Dvr dvr = dvr(dvrId);
		return dvr != null && dvr.mShareFd != null;
	}

	// The device identity: a fixed maker word, then the DVR id.
	@Override
	public synchronized byte[] getUUID(int dvrId) {
		if (dvr(dvrId) == null) {
			return null;
		}
		return ByteBuffer.allocate(8).putInt(0x5A4C4C52).putInt(dvrId).array();
	}

	@Override
	public synchronized int getEncrypt(int dvrId) {
		return (dvr(dvrId) == null) ? 0 : ENCRYPT;
	}

	// The room is one byte region that grows to hold what is written.
	@Override
	public synchronized byte[] readRoom(int dvrId, int index) {
		Dvr dvr = dvr(dvrId);
		if (dvr == null || index < 0 || index >= dvr.mRoom.length) {
			return null;
		}
		return Arrays.copyOfRange(dvr.mRoom, index, dvr.mRoom.length);
	}

	@Override
	public synchronized boolean writeRoom(int dvrId, int index, byte[] data) {
		Dvr dvr = dvr(dvrId);
		if (dvr == null || index < 0 || data == null) {
			return false;
		}
		if (dvr.mRoom.length < index + data.length) {
			dvr.mRoom = Arrays.copyOf(dvr.mRoom, index + data.length);
		}
		System.arraycopy(data, 0, dvr.mRoom, index, data.length);
		return true;
	}

	@Override
	public synchronized String readKeyStore(int dvrId) {
		Dvr dvr = dvr(dvrId);
		return (dvr == null) ? null : dvr.mKeyStore;
	}

	@Override
	public synchronized void writeKeyStore(int dvrId, String keyStore) {
		Dvr dvr = dvr(dvrId);
		if (dvr != null) {
			dvr.mKeyStore = keyStore;
		}
	}

	@Override
	public synchronized boolean saveMjpeg(int dvrId, String filename) throws RemoteException {
		return save(dvr(dvrId), filename, 1);
	}

	// A clip is the MJPEG frame once for each second.
	@Override
	public synchronized boolean saveVideo(int dvrId, String filename, int sec) throws RemoteException {
		return save(dvr(dvrId), filename, sec);
	}

	private boolean save(Dvr dvr, String filename, int frames) throws RemoteException {
		if (dvr == null) {
			return false;
		}
		try (FileOutputStream out = new FileOutputStream(filename)) {
			for (int i = 0; i < frames; ++i) {
				out.write(dvr.mjpeg());
			}
		} catch (IOException e) {
			return false;
		}
		dvr.mCallback.onSaveComplete(filename);
		return true;
	}

	@Override
	public synchronized boolean isLikelyAdas(int dvrId) {
		// ADAS reads the forward camera while it records.
		Dvr dvr = dvr(dvrId);
		return dvr != null && dvr.mStatus.isRecording() && dvr.mCameraN == 0;
	}

}
