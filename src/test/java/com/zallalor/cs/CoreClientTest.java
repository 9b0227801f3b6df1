package com.zallalor.cs;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.RemoteException;
import android.view.Surface;

import com.zallalor.bean.GpsInfo;
import com.zallalor.bean.PlayItem;
import com.zallalor.cardvr.CoreServiceStandIn;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreClientTest {

	/**
	 * Robolectric's application, whose shadow holds the service mapping for binding and the bound
	 * and unbound connection lists that the tests count.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * Synchronized because the recorder adds to it from whichever thread a callback arrives on;
	 * count copies it before reading.
	 */
	private final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Only the last arguments of each method are kept, and a call without arguments stores an
	 * empty array. lastStatus therefore gives "null" text only when onDvrStatus never arrived.
	 */
	private final Map<String, Object[]> mLast = new ConcurrentHashMap<String, Object[]>();
	private CoreClient mClient;

	/** A listener of the given type that records each call: its name and arguments. */
	private <T> T recorder(Class<T> type) {
		// The proxy returns null for every call, so it only suits listeners whose methods return
		// void; a method returning a primitive would fail on unboxing.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			// For example, onDvrKey(5) is recorded as "onDvrKey[5]", and a byte array argument
			// prints through deepToString, so onAny gives "onAny[[1, 2]]".
			mEvents.add(method.getName() + (args == null ? "" : Arrays.deepToString(args)));
			mLast.put(method.getName(), args == null ? new Object[0] : args);
			return null;
		}));
	}

	/** Joins a CoreClient to the service as the README's example does. */
	private CoreClient connect(CoreServiceStandIn service) {
		shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(APP.PACKAGE_NAME, "CoreService"), service);
		mClient = new CoreClient(mApp, recorder(ICoreClientCallback.class));
		// Robolectric delivers onServiceConnected through the main looper, so the client is not
		// connected, and no onCSCreate is recorded, until this idle runs.
		shadowOf(getMainLooper()).idle();
		return mClient;
	}

	/** A client of the stand-in with DVR 1 selected. */
	private CoreClient selected() {
		connect(new CoreServiceStandIn(mApp)).select(1);
		sync();
		return mClient;
	}

	/** Waits until the client's own looper thread has handled every command that is due. */
	private void sync() {
		// idle runs only tasks that are due at the current clock; delayed tasks need advance.
		shadowOf(looper()).idle();
	}

	private Looper looper() {
		Handler handler = mClient.mWeakHandler.get();
		return handler.getLooper();
	}

	private void advance(long millis) {
		shadowOf(getMainLooper()).idleFor(millis, MILLISECONDS);
		sync();
	}

	private int count(String event) {
		// The match is by prefix, so "onPlayBack[true]" counts only true reports and "onCSCreate"
		// matches the call without arguments.
		return (int) new ArrayList<String>(mEvents).stream().filter(e -> e.startsWith(event)).count();
	}

	private String lastStatus() {
		// The text of the status and prop last passed to onDvrStatus; the tests check substrings
		// of it.
		return Arrays.toString(mLast.get("onDvrStatus"));
	}

	@SuppressWarnings("unchecked")
	private List<PlayItem> loaded(int n, int attr) {
		mClient.loadPlayBackN(n, attr);
		sync();
		// The third argument of onLoadPlayBack is the item list, after the camera and the attr.
		return (List<PlayItem>) mLast.get("onLoadPlayBack")[2];
	}

	/** Records a clip of the given length on the current camera. */
	private void record(int seconds) {
		mClient.startRecord();
		sync();
		advance(seconds * 1000L);
		mClient.stopRecord();
		sync();
	}

	private int bindCount() {
		// The connections still bound: an unbind removes one, as the release test expects 0 after
		// it.
		return shadowOf(mApp).getBoundServiceConnections().size();
	}

	@Test
	public void bindConnectsAndRebinds500msAfterLoss() {
		connect(new CoreServiceStandIn(mApp));
		assertEquals(1, count("onCSCreate"));

		shadowOf(mApp).getBoundServiceConnections().get(0).onServiceDisconnected(null);
		assertEquals(1, count("onCSDestory"));
		advance(499);
		assertEquals(1, bindCount());
		advance(1);
		// The new bind's connection is delivered by a task posted during the previous step, so the
		// main looper needs one more idle before the second onCSCreate appears.
		shadowOf(getMainLooper()).idle();
		assertEquals(2, bindCount());
		assertEquals(2, count("onCSCreate"));
	}

	@Test
	public void bindThatNeverConnectsIsRetriedEvery3s() {
		// bindService fails for intents with this action, so the client never connects. Each
		// attempt still counts in bindCount: one at construction, then more at 3000 ms and 6000
		// ms.
		shadowOf(mApp).declareActionUnbindable(ICoreService.class.getName());
		mClient = new CoreClient(mApp, recorder(ICoreClientCallback.class));
		assertEquals(1, bindCount());
		advance(2999);
		assertEquals(1, bindCount());
		advance(1);
		assertEquals(2, bindCount());
		advance(3000);
		assertEquals(3, bindCount());
		assertEquals(0, count("onCSCreate"));
	}

	@Test
	public void selectUsesTheServiceIdAndForwardsEveryCallback() throws RemoteException {
		// A one-element array lets the anonymous subclass hand out the callback that the client
		// passes to select.
		ICoreServiceCallback[] callback = new ICoreServiceCallback[1];
		CoreServiceStandIn service = new CoreServiceStandIn(mApp) {
			@Override
			public synchronized int select(int dvrId, int pid, String pname, ICoreServiceCallback cb) throws RemoteException {
				callback[0] = cb;
				return super.select(dvrId + 1, pid, pname, cb);
			}
		};
		connect(service).select(1);
		sync();
		assertEquals(2, mClient.getCurrentDvrDevice().getId());
		assertEquals(Arrays.asList("onCSCreate", "onConnect", "onIsAvailable[true]", "onFwVersion[FW-2.1]"), mEvents.subList(0, 4));
		assertTrue(lastStatus().contains("isTFExist=true"));

		// Another caller selects 5, which lands on 6 through the override, and the service then
		// reports onSelect(6); the client is expected to adopt 6 as its current DVR.
		service.select(5, 0, "other", callback[0]);
		callback[0].onSelect(6);
		assertEquals(6, mClient.getCurrentDvrDevice().getId());

		// Each service callback should reach the client callback directly, without sync:
		// onDisConnected becomes onDisconnect, the others keep their names, and all arguments are
		// passed on.
		callback[0].onDisConnected();
		callback[0].onDvrKey(5);
		callback[0].onAny(new byte[] { 1, 2 });
		callback[0].onTurnSignal(1);
		callback[0].onHomeBack();
		assertEquals(Arrays.asList("onDisconnect", "onDvrKey[5]", "onAny[[1, 2]]", "onTurnSignal[1]", "onHomeBack"),
				mEvents.subList(mEvents.size() - 5, mEvents.size()));
	}

	@Test
	public void queriesAnswerFromTheService() {
		selected();
		assertEquals("1.0", mClient.getAppVersion());
		assertFalse(mClient.getDvrProp().isAudioEnable());
		assertEquals(1, mClient.querySupportDvrDevices().get(0).getId());
		assertEquals("DVR 1", mClient.getCurrentDvrDevice().getName());
		assertTrue(mClient.isOpened());
		assertTrue(mClient.getIsAvailable());
		assertTrue(mClient.getDvrStatus().isTFExist());
		assertEquals("FW-1.1", mClient.getFwVersion());
		assertEquals(720, mClient.getFrameSize().getHeight());
		assertEquals(IClient.CAMERA_FORWARD_N, mClient.getCameraN());
		assertFalse(mClient.isInPlayBack());
		assertEquals(0, mClient.getTotalTime());
		assertEquals(0, mClient.getCurrentTime());
		assertFalse(mClient.inSharing());
		assertFalse(mClient.isLikelyAdas());
		assertEquals(Process.myPid(), mClient.getCorePid());
	}

	@Test
	public void queriesGiveFailureValuesWithoutAService() {
		// With no service, each query gives a failure value instead of throwing: -1 for the
		// camera, 0 for times, false for flags and null for objects.
		shadowOf(mApp).declareActionUnbindable(ICoreService.class.getName());
		mClient = new CoreClient(mApp, recorder(ICoreClientCallback.class));
		assertEquals(-1, mClient.getCameraN());
		assertEquals(0, mClient.getTotalTime());
		assertNull(mClient.getDvrStatus());
		assertFalse(mClient.isOpened());
		assertNull(mClient.getUUIDCode());
	}

	@Test
	public void recordingCommandsChangeStatusAndProp() {
		selected().startRecord();
		mClient.audioOn();
		mClient.gpsOn();
		mClient.timeShift(5);
		mClient.cameraSwitch(IClient.CAMERA_BACKWARD_N);
		sync();
		assertTrue(lastStatus().contains("isCameraSwitch=true, isTFExist=true, isTFError=false, isRecording=true, isSosOn=false"));
		assertTrue(lastStatus().contains("isAudioEnable=true, isGpsEnable=true, timeShift=5"));
		assertEquals(IClient.CAMERA_BACKWARD_N, mClient.getCameraN());

		// SOS during a recording keeps the recording's start time and turns the SOS flag on.
		mClient.sosRecord();
		sync();
		assertTrue(lastStatus().contains("isRecording=true, isSosOn=true"));
		// stopRecord after SOS stores the clip locked and clears both flags. snapshot adds one
		// backward image, and playSound reports nothing.
		mClient.stopRecord();
		mClient.snapshot();
		mClient.audioOff();
		mClient.gpsOff();
		mClient.playSound(2);
		sync();
		assertTrue(lastStatus().contains("isRecording=false, isSosOn=false"));
		assertTrue(lastStatus().contains("isAudioEnable=false, isGpsEnable=false"));
		// the SOS clip is kept locked, beside the snapshot
		assertEquals(PlayItem.ATTR_LOCK_VIDEO, loaded(IClient.CAMERA_BACKWARD_N, PlayItem.ATTR_X_VIDEO).get(0).getAttr());
		assertEquals(1, loaded(IClient.CAMERA_BACKWARD_N, PlayItem.ATTR_X_IMAGE).size());

		// sysReset brings back camera 0 and a fresh prop with timeShift 0, but it keeps the stored
		// clips and images.
		mClient.sysReset();
		sync();
		assertEquals(IClient.CAMERA_FORWARD_N, mClient.getCameraN());
		assertTrue(lastStatus().contains("timeShift=0"));
		// formatTF reports its start and its end and removes every item, so the load that follows
		// is empty.
		mClient.formatTF();
		sync();
		assertEquals(1, count("onFormatTFIng"));
		assertEquals(1, count("onFormatTFComplete"));
		assertTrue(loaded(IClient.CAMERA_BACKWARD_N, PlayItem.ATTR_X_VIDEO).isEmpty());
	}

	@Test
	public void gpsUpdateReachesTheServiceLatitudeFirst() {
		IClient client = selected();
		client.gpsUpdate(48.1, 11.5, 12f);
		sync();
		Location location = (Location) mLast.get("onLocation")[0];
		assertEquals(48.1, location.getLatitude(), 0);
		assertEquals(11.5, location.getLongitude(), 0);
		assertEquals(12f, location.getSpeed(), 0);
		// onPathed carries the whole path so far, and after one update that is a single entry.
		GpsInfo info = (GpsInfo) ((List<?>) mLast.get("onPathed")[0]).get(0);
		assertEquals(48.1, info.getLatitude(), 0);
	}

	@Test
	public void surfacesAreCheckedEvery3sUntilTheLastIsRemoved() {
		// Synchronized because checkSurface may run on a thread other than the test's.
		List<Integer> checks = Collections.synchronizedList(new ArrayList<Integer>());
		connect(new CoreServiceStandIn(mApp) {
			@Override
			public synchronized void checkSurface(int dvrId, int id) {
				checks.add(id);
				super.checkSurface(dvrId, id);
			}
		}).select(1);
		sync();
		Surface a = new Surface(new SurfaceTexture(0));
		Surface b = new Surface(new SurfaceTexture(0));
		mClient.addSurface(a);
		mClient.addSurface(b);
		// Adding b twice must not double its checks: each 3000 ms round checks a and b once each,
		// giving 2 at 3000 ms and 4 at 6000 ms.
		mClient.addSurface(b);
		advance(2999);
		assertTrue(checks.isEmpty());
		advance(1);
		assertEquals(2, checks.size());
		assertTrue(checks.containsAll(Arrays.asList(a.hashCode(), b.hashCode())));
		advance(3000);
		assertEquals(4, checks.size());

		// After a is removed, the round at 9000 ms checks b alone, at index 4.
		mClient.removeSurface(a);
		advance(3000);
		assertEquals(Arrays.asList(b.hashCode()), checks.subList(4, checks.size()));
		// Removing the last surface stops the rounds: 9000 ms more leaves the total at 5.
		mClient.removeSurface(b);
		advance(9000);
		assertEquals(5, checks.size());
	}

	@Test
	public void playBackBrowsesLocksAndDeletes() {
		selected();
		// Gives a 20 s forward clip, a forward image and a backward image; each load filters by
		// camera, so every list holds one item.
		record(20);
		mClient.snapshot();
		mClient.cameraSwitch(IClient.CAMERA_BACKWARD_N);
		mClient.snapshot();
		mClient.enterPlayBack();
		sync();
		assertEquals(1, count("onPlayBack[true]"));
		assertTrue(mClient.isInPlayBack());

		List<PlayItem> videos = loaded(IClient.CAMERA_FORWARD_N, PlayItem.ATTR_X_VIDEO);
		assertEquals(1, videos.size());
		assertEquals(PlayItem.ATTR_UNLOCK_VIDEO, videos.get(0).getAttr());
		assertEquals(1, loaded(IClient.CAMERA_FORWARD_N, PlayItem.ATTR_X_IMAGE).size());
		PlayItem image = loaded(IClient.CAMERA_BACKWARD_N, PlayItem.ATTR_UNLOCK_IMAGE).get(0);
		assertEquals(IClient.CAMERA_BACKWARD_N, image.getN());

		// lock is queued before the load in loaded, and the single sync runs both in order, so the
		// load already sees the new attr.
		mClient.lock(image.getType(), image.getIndex());
		assertEquals(image.getIndex(), loaded(IClient.CAMERA_BACKWARD_N, PlayItem.ATTR_LOCK_IMAGE).get(0).getIndex());
		assertTrue(loaded(IClient.CAMERA_BACKWARD_N, PlayItem.ATTR_UNLOCK_IMAGE).isEmpty());
		mClient.unlock(image.getType(), image.getIndex());
		assertTrue(loaded(IClient.CAMERA_BACKWARD_N, PlayItem.ATTR_LOCK_IMAGE).isEmpty());
		mClient.deleteOne(image.getType(), image.getIndex());
		assertTrue(loaded(IClient.CAMERA_BACKWARD_N, PlayItem.ATTR_X_IMAGE).isEmpty());

		mClient.exitPlayBack();
		sync();
		assertEquals(1, count("onPlayBack[false]"));
		assertFalse(mClient.isInPlayBack());
	}

	@Test
	public void playingMovesTheCurrentTimeAgainstTheTotal() {
		selected();
		// play starts at 0 of 20; +15 gives 15; +10 is clamped to 20; -5 gives 15; pauseResume
		// reports 15 again, so there are five onPlaying events in all.
		record(20);
		PlayItem clip = loaded(IClient.CAMERA_FORWARD_N, PlayItem.ATTR_X_VIDEO).get(0);
		mClient.play(clip.getType(), clip.getIndex());
		mClient.fastForward(15);
		mClient.fastForward(10);
		mClient.fastBackward(5);
		mClient.pauseResume();
		sync();
		assertEquals(Arrays.asList("onPlaying[0, 20]", "onPlaying[15, 20]", "onPlaying[20, 20]", "onPlaying[15, 20]", "onPlaying[15, 20]"),
				mEvents.subList(mEvents.size() - 5, mEvents.size()));
		assertEquals(15, mClient.getCurrentTime());
		assertEquals(20, mClient.getTotalTime());
		// stop reports 0 against the clip's 20 before it drops the clip, after which the total is
		// 0.
		mClient.stop();
		sync();
		assertArrayEquals(new Object[] { 0, 20 }, mLast.get("onPlaying"));
		assertEquals(0, mClient.getTotalTime());
	}

	@Test
	public void saveWritesTheFileThenReports() throws Exception {
		// There is no sync: each save is expected to have written its file and reported
		// onSaveComplete by the time the call returns true.
		selected();
		File still = new File(mApp.getCacheDir(), "still.jpg");
		File clip = new File(mApp.getCacheDir(), "clip.mjpeg");
		assertTrue(mClient.saveMjpeg(still.getPath()));
		assertEquals("onSaveComplete[" + still.getPath() + "]", mEvents.get(mEvents.size() - 1));
		assertTrue(mClient.saveVideo(clip.getPath(), 3));
		assertEquals("onSaveComplete[" + clip.getPath() + "]", mEvents.get(mEvents.size() - 1));
		byte[] jpeg = Files.readAllBytes(still.toPath());
		// The still begins with the JPEG start marker. The clip repeats the same frame once per
		// second, so 3 seconds give 3 times its length.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		assertEquals(3 * jpeg.length, clip.length());
	}

	private ParcelFileDescriptor mFrames;

	@Test
	public void framesAreReadFromTheSharedRegion() throws Exception {
		connect(new CoreServiceStandIn(mApp) {
			@Override
			public synchronized ParcelFileDescriptor openMemoryFile(int dvrId, int format) {
				return mFrames != null ? mFrames : super.openMemoryFile(dvrId, format);
			}
		}).select(1);
		sync();
		// a region too short to map is neither kept nor left open, and the next call asks again
		File empty = new File(mApp.getCacheDir(), "empty");
		empty.createNewFile();
		mFrames = ParcelFileDescriptor.open(empty, ParcelFileDescriptor.MODE_READ_ONLY);
		assertNull(mClient.openMemoryFile(0));
		assertFalse(mFrames.getFileDescriptor().valid());
		mFrames = null;
		assertNotNull(mClient.openMemoryFile(0));
		// 1382400 = 1280 * 720 * 3 / 2 is one I420 frame. Its Y plane takes 921600 bytes and each
		// chroma plane takes 230400, which puts the second chroma plane at 1152000.
		byte[] i420 = new byte[1382400];
		byte[] yv12 = new byte[1382400];
		assertEquals(1382400, mClient.readI420(i420));
		assertEquals(1382400, mClient.readYV12(yv12));
		// Y planes alike, U at 921600 and V at 1152000 in I420, swapped in YV12
		assertArrayEquals(Arrays.copyOf(i420, 921600), Arrays.copyOf(yv12, 921600));
		assertEquals(0x40, i420[921600]);
		assertEquals((byte) 0xC0, i420[1152000]);
		assertEquals((byte) 0xC0, yv12[921600]);
		assertEquals(0x40, yv12[1152000]);
		// a buffer too small: YV12 copies nothing, I420 fills what fits
		assertEquals(0, mClient.readYV12(new byte[100]));
		assertEquals(100, mClient.readI420(new byte[100]));

		byte[] mjpeg = new byte[307200];
		int n = mClient.readMjpeg(mjpeg);
		assertTrue(n > 4 && n < 100);
		assertEquals((byte) 0xD9, mjpeg[n - 1]);
		// Once the region is closed, each read returns -1.
		mClient.closeMemoryFile();
		assertEquals(-1, mClient.readI420(i420));

		File buffer = new File(mApp.getCacheDir(), "share");
		// setShareBufferFd is queued like any other command, so the sync must come before
		// inSharing.
		mClient.setShareBufferFd(ParcelFileDescriptor.open(buffer, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE));
		sync();
		assertTrue(mClient.inSharing());
	}

	@Test
	public void identityAndStorageGiveBackWhatWasWritten() {
		selected();
		assertArrayEquals(new byte[] { 0x5A, 0x4C, 0x4C, 0x52, 0, 0, 0, 1 }, mClient.getUUID());
		assertEquals(0x51, mClient.getEncrypt());
		assertEquals("5A4C4C5200000001", mClient.getUUIDCode());
		mClient.writeKeyStore("key-1");
		assertEquals("key-1", mClient.readKeyStore());
		// Writing at 3 grows the room to 4 bytes, 1, 2, 3, 4, and reading from 2 gives everything
		// to the end: 3, 4.
		assertTrue(mClient.writeRoom(0, new byte[] { 1, 2, 3 }));
		assertTrue(mClient.writeRoom(3, new byte[] { 4 }));
		assertArrayEquals(new byte[] { 3, 4 }, mClient.readRoom(2));
	}

	private byte[] mUuid;
	private int mEncrypt;

	@Test
	public void uuidCodeFollowsTheEncryptCode() {
		// These overrides read the test's fields at each call, so every assertion sees the values
		// set just before it; selecting a DVR is not needed here.
		connect(new CoreServiceStandIn(mApp) {
			@Override
			public byte[] getUUID(int dvrId) {
				return mUuid;
			}

			@Override
			public int getEncrypt(int dvrId) {
				return mEncrypt;
			}
		});
		// Six cases pin the code's form: 0xFFFFFFAF and 0x51 give plain hex, 0x3A5 and 0x1F6D give
		// other 16-character forms, and 0x52 or a 7-byte id gives null.
		mUuid = new byte[] { 0x0A, (byte) 0xFF, 0, 1, 0, 0, 1, 0 };
		mEncrypt = 0xFFFFFFAF;
		assertEquals("0AFF000100000100", mClient.getUUIDCode());
		mEncrypt = 0x51;
		assertEquals("0AFF000100000100", mClient.getUUIDCode());
		mEncrypt = 0x3A5;
		assertEquals("0000000000000256", mClient.getUUIDCode());
		mEncrypt = 0x1F6D;
		mUuid = new byte[] { 0, 0, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
		assertEquals("-000000000000001", mClient.getUUIDCode());
		mEncrypt = 0x52;
		assertNull(mClient.getUUIDCode());
		mEncrypt = 0x51;
		mUuid = new byte[7];
		assertNull(mClient.getUUIDCode());
	}

	@Test
	public void audioFocusIsRelayedThroughAudioMonitor() {
		AudioMonitor monitor = new AudioMonitor(mApp, recorder(AudioMonitor.OnAudioListener.class));
		monitor.register();
		selected().requestAudioFocus();
		mClient.abandonAudioFocus();
		sync();
		shadowOf(getMainLooper()).idle();
		assertEquals(1, count("onRequestAudioFocus"));
		assertEquals(1, count("onAbandonAudioFocus"));

		// Once the monitor is unregistered, a further request broadcast is not counted.
		monitor.unregister();
		AudioMonitor.sendRequestAudioFocus(mApp);
		shadowOf(getMainLooper()).idle();
		assertEquals(1, count("onRequestAudioFocus"));
	}

	@Test
	public void dvrMonitorReportsAttachAndDetach() {
		// The id travels as an extra of the broadcast; an attach intent without it reports -1.
		// Once the monitor is unregistered, nothing more is recorded.
		DvrMonitor monitor = new DvrMonitor(mApp, recorder(DvrMonitor.OnDvrListener.class));
		monitor.register();
		DvrMonitor.sendAkDvrAttached(mApp, 4);
		DvrMonitor.sendAkDvrDetached(mApp, 4);
		mApp.sendBroadcast(new Intent("com.zallalor.cs.action.AK_DVR_ATTACHED"));
		shadowOf(getMainLooper()).idle();
		assertEquals(Arrays.asList("onAkDvrAttached[4]", "onAkDvrDetached[4]", "onAkDvrAttached[-1]"), mEvents);

		monitor.unregister();
		DvrMonitor.sendAkDvrDetached(mApp, 4);
		shadowOf(getMainLooper()).idle();
		assertEquals(3, mEvents.size());
	}

	@Test
	public void releaseRunsQueuedCommandsThenUnbindsOnce() throws InterruptedException {
		// startRecord is queued before release and must still run. A second release must not
		// unbind again, the looper thread must end, and later queries give null.
		selected();
		Looper looper = looper();
		mClient.startRecord();
		mClient.release();
		mClient.release();
		looper.getThread().join(5000);
		assertFalse(looper.getThread().isAlive());
		assertTrue(lastStatus().contains("isRecording=true"));
		assertEquals(1, shadowOf(mApp).getUnboundServiceConnections().size());
		assertNull(mClient.getAppVersion());

		// After release, no rebind may follow, even 10 s later.
		shadowOf(getMainLooper()).idleFor(10000, MILLISECONDS);
		assertEquals(0, bindCount());
	}

}
