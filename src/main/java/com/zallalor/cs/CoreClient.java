/*
 * Binds to a remote ICoreService in another package and exposes it through IClient. Commands are
 * posted as messages to a CameraHandler on a private Looper thread, which calls the service with
 * the currently selected DVR id, while queries call the service directly on the caller's thread
 * through the handler's helper methods. Every service call goes through getService, which waits up
 * to 500 ms for a binding, and queries give a failure value (null, false, 0 or -1) when none
 * arrives or the call throws. CameraTask runs that thread and is also the callback object handed
 * to the service on select, forwarding service events to the ICoreClientCallback. A
 * self-rescheduling message keeps rebinding until a connection arrives, a 3 s timer re-checks
 * added surfaces by hash code, and frame bytes are read from a shared region that openMemoryFile
 * maps read-only into a MemoryFile.
 */
package com.zallalor.cs;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.MemoryFile;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;

import com.zallalor.bean.DvrDevice;
import com.zallalor.bean.DvrProp;
import com.zallalor.bean.DvrStatus;
import com.zallalor.bean.FrameSize;
import com.zallalor.bean.GpsInfo;
import com.zallalor.bean.PlayItem;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Locale;

/**
 * 主客户端,建议使用一个对象
 */
public class CoreClient implements IClient {
	private static final boolean DEBUG = false;
	private static final String TAG = CoreClient.class.getSimpleName();
	/**
	 * Extra key under which doBindService sends the caller's package name with the bind intent.
	 */
	private static final String AK = "ak";
	private static final String SERVICE_PACKAGE_NAME = "com.zallalor.cardvr";
	/**
	 * 3000 ms: the delay before the first rebind attempt, and the period of the surface check.
	 */
	private static final int S_TICK = 0x0BB8;// 3s

	/**
	 * Values for Message.what handled by CameraHandler; the rebind tick uses the literal 10000, so
	 * none of these may take that value.
	 */
	private static final int MSG_SELECT = 1;
	private static final int MSG_ADD_SURFACE = 3;
	private static final int MSG_REMOVE_SURFACE = 4;
	private static final int MSG_CHECK_SURFACE = 5;
	private static final int MSG_FORMAT_TF = 9;
	private static final int MSG_START_RECORD = 10;
	private static final int MSG_STOP_RECORD = 11;
	private static final int MSG_SOS_RECORD = 12;
	private static final int MSG_SNAPSHOT = 13;
	private static final int MSG_AUDIO_ON = 14;
	private static final int MSG_AUDIO_OFF = 15;
	private static final int MSG_GPS_ON = 16;
	private static final int MSG_GPS_OFF = 17;
	private static final int MSG_GPS_UPDATE = 18;
	private static final int MSG_ENTER_PLAY_BACK = 19;
	private static final int MSG_EXIT_PLAY_BACK = 20;
	private static final int MSG_LOAD_PLAYBACK_N = 21;
	private static final int MSG_LOCK = 22;
	private static final int MSG_UNLOCK = 23;
	private static final int MSG_DELETE_ONE = 24;
	private static final int MSG_PLAY = 25;
	private static final int MSG_STOP = 26;
	private static final int MSG_PAUSE_RESUME = 27;
	private static final int MSG_FAST_FORWARD = 30;
	private static final int MSG_FAST_BACKWARD = 31;
	private static final int MSG_CAMERA_SWITCH = 33;
	private static final int MSG_SYS_RESET = 34;
	private static final int MSG_REQUEST_AUDIO_FOCUS = 35;
	private static final int MSG_ABANDON_AUDIO_FOCUS = 36;
	private static final int MSG_PLAY_SOUND = 37;
	private static final int MSG_TIMESHIFT = 38;
	private static final int MSG_RELEASE = 100;
	private static final int MSG_SET_SHARE_FD = 101;

	/**
	 * Both are fixed in the constructor and read by every doBindService call.
	 */
	private String mServicePackageName = null;
	private String mServiceAction = null;
	
	/**
	 * Binder proxy for the service, null while unbound; written under mServiceSync by the
	 * connection callbacks and doUnBindService, and read by getService.
	 */
	protected ICoreService mService;
	/**
	 * Lock and condition for mService: the connection callbacks call notifyAll, so a getService
	 * caller blocked in wait(500) returns early.
	 */
	protected final Object mServiceSync = new Object();

	/**
	 * May be null; each forward checks it first.
	 */
	protected ICoreClientCallback mListener;
	/**
	 * Held weakly; once the context is collected, binding, unbinding and the process-name lookup
	 * do nothing.
	 */
	protected final WeakReference<Context> mWeakContext;
	/**
	 * The handler stays reachable through its CameraTask, which the running thread holds, so this
	 * reference empties only when handleRelease clears it or after the thread has ended and the
	 * handler is collected.
	 */
	protected final WeakReference<CameraHandler> mWeakHandler;

	public CoreClient(Context context, ICoreClientCallback listener) {
		// Uses the default service package and the plain interface name as the bind action.
		this(context, listener, null, null);
	}

	public CoreClient(Context context, ICoreClientCallback listener, String packageName, String key) {
		// A null package means com.zallalor.cardvr. A key is appended to the interface's class name
		// with a dot, e.g. key "a" gives "<ICoreService class name>.a".
		mServicePackageName = (null == packageName) ? SERVICE_PACKAGE_NAME : packageName;
		mServiceAction = (null == key) ? ICoreService.class.getName() : ICoreService.class.getName() + "." + key;
		mWeakContext = new WeakReference<Context>(context);
		mListener = listener;
		// Blocks until the new thread has created its handler; the handler has to exist before
		// doBindService, which schedules the rebind tick on it.
		mWeakHandler = new WeakReference<CameraHandler>(CameraHandler.createHandler(this));
		doBindService();
	}

	/**
	 * Unbinds if the client is collected without release; the runtime gives no promise about when
	 * or whether a finalizer runs.
	 */
	protected void finalize() throws Throwable {
		doUnBindService();
		super.finalize();
	}

	/**
	 * Makes the intent explicit only when exactly one service answers it: the copy gets that
	 * component. With no match or several matches the implicit intent comes back unchanged, and
	 * doBindService still pins it to the service package.
	 */
	private Intent getExplicitIntent(Context context, Intent implicitIntent) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
		if (resolveInfo != null && resolveInfo.size() == 1) {
			ResolveInfo serviceInfo = resolveInfo.get(0);
			String packageName = serviceInfo.serviceInfo.packageName;
			String className = serviceInfo.serviceInfo.name;
			ComponentName component = new ComponentName(packageName, className);
			Intent explicitIntent = new Intent(implicitIntent);
			explicitIntent.setComponent(component);
			return explicitIntent;
		}
		return implicitIntent;
	}

	/**
	 * Arms the rebind tick before binding, so a bind that fails or never connects is retried by
	 * exeHello after S_TICK; onServiceConnected cancels the tick. Returns the bindService result,
	 * or false when already bound, when the context is gone or when binding throws.
	 */
	protected boolean doBindService() {
		isHello = true;// 自启动
		addHello(S_TICK);

		boolean flag = false;
		synchronized (mServiceSync) {
			if (mService == null) {
				Context context = mWeakContext.get();
				if (context != null) {
					try {
						Intent intent = new Intent(mServiceAction);
						Intent service = getExplicitIntent(context, intent);
						service.setPackage(mServicePackageName);
						// Tells the service which application package is binding.
						service.putExtra(AK, context.getPackageName());
						// BIND_AUTO_CREATE starts the service if it is not running yet.
						flag = context.bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);
					} catch (Exception e) {
						Log.w(TAG, "doBindService: e", e);
					}
				}
			}
		}
		return flag;
	}

	protected void doUnBindService() {
		// Cleared first so that neither a queued tick nor a later disconnect callback binds again.
		isHello = false;// 自启动
		removeHello();

		synchronized (mServiceSync) {
			if (mService != null) {
				Context context = mWeakContext.get();
				if (context != null) {
					try {
						context.unbindService(mServiceConnection);
					} catch (Exception e) {
						// ignore
					}
				}
				// Cleared here because an explicit unbind does not trigger onServiceDisconnected,
				// so the listener gets no onCSDestory for it.
				mService = null;
			}
		}
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (mServiceSync) {
				// notifyAll wakes any getService caller waiting for the binding.
				mService = ICoreService.Stub.asInterface(service);
				mServiceSync.notifyAll();
			}
			if (mListener != null) {
				// Called after the lock is released, so listener code runs without holding
				// mServiceSync.
				mListener.onCSCreate();
			}

			// Connected now, so the pending rebind tick is cancelled.
			removeHello();// 自启动
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (mServiceSync) {
				mService = null;
				mServiceSync.notifyAll();
			}
			if (mListener != null) {
				mListener.onCSDestory();
			}

			// Surfaces registered with the lost service are forgotten and their periodic check
			// stops; they have to be added again to be tracked after reconnecting.
			clean();// 清除消息
			// Unless doUnBindService ran, retries the bind after 500 ms; exeHello then re-arms the
			// 3 s tick, so retries continue until a connection arrives.
			if (isHello) {
				addHello(500L);// 500ms
			}
		}
	};

	// -----------------------自启动

	private boolean isHello;

	/**
	 * Shared by onServiceDisconnected and the device-level onDisConnected callback.
	 */
	private void clean() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.removeMessages(MSG_CHECK_SURFACE);
		}
		synchronized (mSurfaceSync) {
			mSurfaces.clear();
		}
	}

	/**
	 * Removing before sending keeps at most one tick queued; a second call only moves the
	 * deadline, e.g. to 500 ms after a disconnect.
	 */
	private void addHello(long delayMillis) {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.removeMessages(10000);
			handler.sendEmptyMessageDelayed(10000, delayMillis);
		}
	}

	private void removeHello() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.removeMessages(10000);
		}
	}

	private void exeHello() {
		// Runs on the handler thread. Binds again only while unbound and not released;
		// doBindService arms the next tick, so a failed attempt repeats every S_TICK.
		if (mService == null && isHello) {
			doBindService();
		}
	}

	// -----------------------获取进程

	private int getPid() {
		return android.os.Process.myPid();
	}

	/**
	 * Returns the name of the running process whose pid matches; falls back to the package name
	 * when the list is null, empty or has no match. Returns null once the context is collected.
	 */
	private String getPname(int pid) {
		String pname = null;
		Context context = mWeakContext.get();
		if (context != null) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();
			if (appProcessList != null && !appProcessList.isEmpty()) {
				for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
					if (appProcess.pid == pid) {
						pname = appProcess.processName;
						break;
					}
				}
			}
			if (pname == null) {
				pname = context.getPackageName();
			}
		}
		return pname;
	}

	// -----------------------获取Service

	private ICoreService getService() {
		// Waits once, at most 500 ms, and only when unbound; it then returns mService as it
		// stands, which may still be null. Both the handler thread and query threads come here,
		// and wait releases the lock meanwhile.
		synchronized (mServiceSync) {
			if (mService == null) {
				try {
					mServiceSync.wait(500L);
				} catch (InterruptedException e) {
					// ignore
				}
			}
		}
		return mService;
	}

	// -----------------------底层调用线程

	private static final class CameraHandler extends Handler {
		/**
		 * Layout of the shared region: YUV bytes from offset 0, their 4-byte little-endian length
		 * word right after them at 1382400, MJPEG bytes from 1382404, and the MJPEG length word at
		 * 1689604.
		 */
		private static final int YUV_DATA_OFFSET = 0;
		private static final int YUV_DATA_SIZE = 1382400;
		private static final int MJPEG_DATA_OFFSET = 1382404;
		private static final int MJPEG_DATA_SIZE = 307200;

		/**
		 * Starts the looper thread and blocks in getHandler until run has built the handler there.
		 */
		public static CameraHandler createHandler(CoreClient parent) {
			CameraTask runnable = new CameraTask(parent);
			new Thread(runnable).start();
			return runnable.getHandler();
		}

		private CameraTask mCameraTask;

		private CameraHandler(CameraTask cameraTask) {
			mCameraTask = cameraTask;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:// 自启动
				mCameraTask.handleHello();
				break;
			case MSG_SELECT:// 选择相机
				mCameraTask.handleSelect(msg.arg1);
				break;
			// After handleRelease the task is dropped and the looper quits; messages still queued
			// are discarded, and run then clears its own references.
			case MSG_RELEASE:// 释放资源
				mCameraTask.handleRelease();
				mCameraTask = null;
				Looper.myLooper().quit();
				break;
			case MSG_ADD_SURFACE:// 增加渲染表面
				mCameraTask.handleAddSurface((Surface) msg.obj);
				break;
			case MSG_REMOVE_SURFACE:// 移除渲染表面
				mCameraTask.handleRemoveSurface((Surface) msg.obj);
				break;
			case MSG_CHECK_SURFACE:// 检测渲染表面
				mCameraTask.handleCheckSurface((int[]) msg.obj);
				break;
			case MSG_FORMAT_TF:// 格式化TF卡
				mCameraTask.handleFormatTF();
				break;
			case MSG_START_RECORD:// 手动开始录制
				mCameraTask.handleStartRecord();
				break;
			case MSG_STOP_RECORD:// 手动停止录制
				mCameraTask.handleStopRecord();
				break;
			case MSG_SOS_RECORD:// SOS录制
				mCameraTask.handleSosRecord();
				break;
			case MSG_SNAPSHOT:// 手动抓拍
				mCameraTask.handleSnapshot();
				break;
			case MSG_AUDIO_ON:// 开启录音
				mCameraTask.handleAudioOn();
				break;
			case MSG_AUDIO_OFF:// 关闭录音
				mCameraTask.handleAudioOff();
				break;
			case MSG_GPS_ON:// 开启GPS
				mCameraTask.handleGpsOn();
				break;
			case MSG_GPS_OFF:// 关闭GPS
				mCameraTask.handleGpsOff();
				break;
			case MSG_GPS_UPDATE:// 上传GPS
				mCameraTask.handleGpsUpdate((GpsInfo) msg.obj);
				break;
			case MSG_ENTER_PLAY_BACK:// 进入回放模式
				mCameraTask.handleEnterPlayBack();
				break;
			case MSG_EXIT_PLAY_BACK:// 退出回放模式
				mCameraTask.handleExitPlayBack();
				break;
			case MSG_LOAD_PLAYBACK_N:// 加载回放数据
				mCameraTask.handleLoadPlayBackN(msg.arg1, msg.arg2);
				break;
			case MSG_LOCK:// 加锁
				mCameraTask.handleLock(msg.arg1, msg.arg2);
				break;
			case MSG_UNLOCK:// 解锁
				mCameraTask.handleUnlock(msg.arg1, msg.arg2);
				break;
			case MSG_DELETE_ONE:// 删除
				mCameraTask.handleDeleteOne(msg.arg1, msg.arg2);
				break;
			case MSG_PLAY:// 播放
				mCameraTask.handlePlay(msg.arg1, msg.arg2);
				break;
			case MSG_STOP:// 停止
				mCameraTask.handleStop();
				break;
			case MSG_PAUSE_RESUME:// 播放/暂停
				mCameraTask.handlePauseResume();
				break;
			case MSG_FAST_FORWARD:// 快进
				mCameraTask.handleFastForward(msg.arg1);
				break;
			case MSG_FAST_BACKWARD:// 快退
				mCameraTask.handleFastBackward(msg.arg1);
				break;
			case MSG_CAMERA_SWITCH:// 界面切换
				mCameraTask.handleCameraSwitch(msg.arg1);
				break;
			case MSG_SYS_RESET:// 系统复位
				mCameraTask.handleSysReset();
				break;
			case MSG_REQUEST_AUDIO_FOCUS:// 请求音频焦点(通知厂商)
				mCameraTask.handleRequestAudioFocus();
				break;
			case MSG_ABANDON_AUDIO_FOCUS:// 结束音频焦点(通知厂商)
				mCameraTask.handleAbandonAudioFocus();
				break;
			case MSG_PLAY_SOUND:// 播放声音
				mCameraTask.handlePlaySound(msg.arg1);
				break;
			case MSG_TIMESHIFT:// 缩时录影
				mCameraTask.handleTimeShift(msg.arg1);
				break;
			case MSG_SET_SHARE_FD:// 共享缓存
				mCameraTask.handleSetShareBufferFd((ParcelFileDescriptor) msg.obj);
				break;
			}
		}

		/**
		 * Owns the looper thread and is also the callback passed to the service in select. Binder
		 * calls into it arrive on binder threads, not on the looper, so each forward tests
		 * mParent, which run clears after the looper quits.
		 */
		private static final class CameraTask extends ICoreServiceCallback.Stub implements Runnable {
			private static final String TAG_CAMERA = "CoreClientThread";

			/**
			 * Guards the handoff of mHandler from the new thread to the thread that created the
			 * task.
			 */
			private final Object mSync = new Object();
			private CameraHandler mHandler;
			private CoreClient mParent;
			/**
			 * Selected DVR id sent with every service call; 0 until select returns or onSelect
			 * reports one. Written on the looper and binder threads and read by queries on
			 * callers' threads.
			 */
			private int mDvrId;

			private CameraTask(CoreClient parent) {
				mParent = parent;
			}

			protected void finalize() throws Throwable {
				Log.i(TAG_CAMERA, "CameraTask#finalize");
				super.finalize();
			}

			/**
			 * Blocks the creating thread until run has published the handler.
			 */
			public CameraHandler getHandler() {
				synchronized (mSync) {
					// create handler
					if (mHandler == null) {
						try {
							mSync.wait();
						} catch (InterruptedException e) {
							// ignore
						}
					}
				}
				return mHandler;
			}

			@Override
			public void run() {
				// The looper has to exist before the handler is built, so that the handler
				// attaches to this thread.
				Looper.prepare();
				synchronized (mSync) {
					mHandler = new CameraHandler(this);
					mSync.notifyAll();
				}
				// Returns only after quit, which the release message issues.
				Looper.loop();

				// From here on, callbacks from the service find no parent and are dropped.
				synchronized (mSync) {
					mHandler = null;
					mParent = null;
					mSync.notifyAll();
				}
			}

			@Override
			public void onConnected() throws RemoteException {
				if (mParent != null) {
					if (mParent.mListener != null) {
						mParent.mListener.onConnect();
					}
				}
			}

			@Override
			public void onDisConnected() throws RemoteException {
				if (mParent != null) {
					if (mParent.mListener != null) {
						mParent.mListener.onDisconnect();
					}
					mParent.clean();
				}
			}

			@Override
			public void onIsAvailable(boolean isAvailable) throws RemoteException {
				if (mParent != null) {
					if (mParent.mListener != null) {
						mParent.mListener.onIsAvailable(isAvailable);
					}
				}
			}

			@Override
			public void onFwVersion(String fwVersion) throws RemoteException {
				if (mParent != null) {
					if (mParent.mListener != null) {
						mParent.mListener.onFwVersion(fwVersion);
					}
				}
			}

			@Override
			public void onDvrStatus(DvrStatus dvrStatus, DvrProp dvrProp) throws RemoteException {
				if (mParent != null) {
					if (mParent.mListener != null) {
						mParent.mListener.onDvrStatus(dvrStatus, dvrProp);
					}
				}
			}

			@Override
			public void onFormatTFIng() throws RemoteException {
				if (mParent != null) {
					if (mParent.mListener != null) {
						mParent.mListener.onFormatTFIng();
					}
				}
			}

			@Override
			public void onFormatTFComplete() throws RemoteException {
				if (mParent != null) {
					if (mParent.mListener != null) {
						mParent.mListener.onFormatTFComplete();
					}
				}
			}

			@Override
			public void onLoadPlayBack(int n, int attr, List<PlayItem> items) throws RemoteException {
				if (mParent != null) {
					if (mParent.mListener != null) {
						mParent.mListener.onLoadPlayBack(n, attr, items);
					}
				}
			}

			@Override
			public void onPlaying(int currentTime, int totalTime) throws RemoteException {
				if (mParent != null) {
					if (mParent.mListener != null) {
						mParent.mListener.onPlaying(currentTime, totalTime);
					}
				}
			}

			@Override
			public void onDvrKey(int code) throws RemoteException {
				if (mParent != null) {
					if (mParent.mListener != null) {
						mParent.mListener.onDvrKey(code);
					}
				}
			}

			@Override
			public void onAny(byte[] data) throws RemoteException {
				if (mParent != null) {
					if (mParent.mListener != null) {
						mParent.mListener.onAny(data);
					}
				}
			}

			@Override
			public void onTurnSignal(int flag) throws RemoteException {
				if (mParent != null) {
					if (mParent.mListener != null) {
						mParent.mListener.onTurnSignal(flag);
					}
				}
			}

			@Override
			public void onHomeBack() throws RemoteException {
				if (mParent != null) {
					if (mParent.mListener != null) {
						mParent.mListener.onHomeBack();
					}
				}
			}

			@Override
			public void onSelect(int id) throws RemoteException {
				// Only records the id chosen by the service; the listener is not told.
				mDvrId = id;
			}

			@Override
			public void onSaveComplete(String filename) throws RemoteException {
				if (mParent != null) {
					if (mParent.mListener != null) {
						mParent.mListener.onSaveComplete(filename);
					}
				}
			}

			@Override
			public void onPlayBack(boolean flag) throws RemoteException {
				if (mParent != null) {
					if (mParent.mListener != null) {
						mParent.mListener.onPlayBack(flag);
					}
				}
			}

			@Override
			public void onPathed(List<GpsInfo> infos) throws RemoteException {
				if (mParent != null) {
					if (mParent.mListener != null) {
						mParent.mListener.onPathed(infos);
					}
				}
			}

			@Override
			public void onLocation(Location location) throws RemoteException {
				if (mParent != null) {
					if (mParent.mListener != null) {
						mParent.mListener.onLocation(location);
					}
				}
			}

			/**
			 * Registers with the service under this process's pid and name, passing this task as
			 * the callback, and keeps the returned id for every later call.
			 */
			private void handleSelect(int dvrId) {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						int pid = mParent.getPid();
						String pname = mParent.getPname(pid);
						mDvrId = service.select(dvrId, pid, pname, this);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleRelease() {
				// Unbinding also clears isHello, so no rebind follows.
				mParent.doUnBindService();
				// The task is dropped next: from now on the client finds no handler, as if it had
				// been collected, and its queries give their failure values.
				mParent.mWeakHandler.clear();
			}

			private void handleHello() {// 自启动
				mParent.exeHello();
			}

			private void handleAddSurface(Surface surface) {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						// The surface's hash code is its id on the service side, the same key the
						// client uses in mSurfaces, so remove and check calls name it the same
						// way.
						service.addSurface(mDvrId, surface.hashCode(), surface);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleRemoveSurface(Surface surface) {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						service.removeSurface(mDvrId, surface.hashCode());
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleCheckSurface(int[] ids) {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						// A RemoteException on one id skips the rest of this round; the repost
						// below still happens.
						for (int id : ids) {
							service.checkSurface(mDvrId, id);// 检测
						}
					} catch (RemoteException e) {
						// ignore
					}
				}

				// 继续检测
				CameraHandler handler = mParent.mWeakHandler.get();
				// Reposts itself every S_TICK with the same ids, so the check repeats until
				// removeMessages(MSG_CHECK_SURFACE) cancels it. It keeps running even while no
				// service is bound.
				if (handler != null) {
					handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_SURFACE, ids), S_TICK);
				}
			}

			private void handleFormatTF() {
				// Command handlers like this one wait for the binding, call the service with
				// mDvrId, and drop the command silently when no service arrives or the call
				// throws.
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						service.formatTF(mDvrId);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleStartRecord() {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						service.startRecord(mDvrId);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleStopRecord() {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						service.stopRecord(mDvrId);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleSosRecord() {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						service.sosRecord(mDvrId);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleSnapshot() {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						service.snapshot(mDvrId);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleAudioOn() {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						service.audioOn(mDvrId);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleAudioOff() {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						service.audioOff(mDvrId);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleGpsOn() {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						service.gpsOn(mDvrId);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleGpsOff() {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						service.gpsOff(mDvrId);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleGpsUpdate(GpsInfo info) {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						// gpsUpdate built this GpsInfo as longitude, latitude, speed, and the
						// service receives them in that same order.
						service.gpsUpdate(mDvrId, info.getLongitude(), info.getLatitude(), info.getSpeed());
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleEnterPlayBack() {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						service.enterPlayBack(mDvrId);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleExitPlayBack() {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						service.exitPlayBack(mDvrId);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleLoadPlayBackN(int n, int attr) {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						// n and attr come from the message's arg1 and arg2.
						service.loadPlayBackN(mDvrId, n, attr);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleLock(int type, int index) {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						// type and index come from arg1 and arg2; unlock, deleteOne and play read
						// them the same way.
						service.lock(mDvrId, type, index);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleUnlock(int type, int index) {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						service.unlock(mDvrId, type, index);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleDeleteOne(int type, int index) {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						service.deleteOne(mDvrId, type, index);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handlePlay(int type, int index) {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						service.play(mDvrId, type, index);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleStop() {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						service.stop(mDvrId);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handlePauseResume() {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						service.pauseResume(mDvrId);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleFastForward(int speed) {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						// Only arg1 is read, although the client puts speed in both args.
						service.fastForward(mDvrId, speed);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleFastBackward(int speed) {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						service.fastBackward(mDvrId, speed);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleCameraSwitch(int n) {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						service.cameraSwitch(mDvrId, n);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleSysReset() {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						service.sysReset(mDvrId);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleRequestAudioFocus() {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						service.requestAudioFocus(mDvrId);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleAbandonAudioFocus() {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						service.abandonAudioFocus(mDvrId);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handlePlaySound(int param) {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						service.playSound(mDvrId, param);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleTimeShift(int fps) {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						service.timeShift(mDvrId, fps);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}

			private void handleSetShareBufferFd(ParcelFileDescriptor pfd) {
				ICoreService service = mParent.getService();
				if (service != null) {
					try {
						service.setShareBufferFd(mDvrId, pfd);
					} catch (RemoteException e) {
						// ignore
					}
				}
			}
		}

		// -----------------------查询

		private String getAppVersion() {
			// Query helpers from here run on the caller's thread, not on the looper, and can block
			// for the 500 ms bind wait plus the remote call. With no binding or on a
			// RemoteException, each returns its failure value.
			ICoreService service = mCameraTask.mParent.getService();
			if (service != null) {
				try {
					return service.getAppVersion();
				} catch (RemoteException e) {
					// ignore
				}
			}
			return null;
		}

		private DvrProp getDvrProp() {
			ICoreService service = mCameraTask.mParent.getService();
			if (service != null) {
				try {
					return service.getDvrProp();
				} catch (RemoteException e) {
					// ignore
				}
			}
			return null;
		}

		private List<DvrDevice> querySupportDvrDevices() {
			ICoreService service = mCameraTask.mParent.getService();
			if (service != null) {
				try {
					return service.querySupportDvrDevices();
				} catch (RemoteException e) {
					// ignore
				}
			}
			return null;
		}

		private DvrDevice getCurrentDvrDevice() {
			ICoreService service = mCameraTask.mParent.getService();
			if (service != null) {
				try {
					// Reads mDvrId directly; select only posts a message, so a query made right
					// after select may still use the previous id.
					return service.getCurrentDvrDevice(mCameraTask.mDvrId);
				} catch (RemoteException e) {
					// ignore
				}
			}
			return null;
		}

		private boolean isOpened() {
			ICoreService service = mCameraTask.mParent.getService();
			if (service != null) {
				try {
					return service.isOpened(mCameraTask.mDvrId);
				} catch (RemoteException e) {
					// ignore
				}
			}
			return false;
		}

		private boolean getIsAvailable() {
			ICoreService service = mCameraTask.mParent.getService();
			if (service != null) {
				try {
					return service.getIsAvailable(mCameraTask.mDvrId);
				} catch (RemoteException e) {
					// ignore
				}
			}
			return false;
		}

		private DvrStatus getDvrStatus() {
			ICoreService service = mCameraTask.mParent.getService();
			if (service != null) {
				try {
					return service.getDvrStatus(mCameraTask.mDvrId);
				} catch (RemoteException e) {
					// ignore
				}
			}
			return null;
		}

		private String getFwVersion() {
			ICoreService service = mCameraTask.mParent.getService();
			if (service != null) {
				try {
					return service.getFwVersion(mCameraTask.mDvrId);
				} catch (RemoteException e) {
					// ignore
				}
			}
			return null;
		}

		private boolean isInPlayBack() {
			ICoreService service = mCameraTask.mParent.getService();
			if (service != null) {
				try {
					return service.isInPlayBack(mCameraTask.mDvrId);
				} catch (RemoteException e) {
					// ignore
				}
			}
			return false;
		}

		private int getTotalTime() {
			ICoreService service = mCameraTask.mParent.getService();
			if (service != null) {
				try {
					return service.getTotalTime(mCameraTask.mDvrId);
				} catch (RemoteException e) {
					// ignore
				}
			}
			return 0;
		}

		private int getCurrentTime() {
			ICoreService service = mCameraTask.mParent.getService();
			if (service != null) {
				try {
					return service.getCurrentTime(mCameraTask.mDvrId);
				} catch (RemoteException e) {
					// ignore
				}
			}
			return 0;
		}

		private int getCameraN() {
			ICoreService service = mCameraTask.mParent.getService();
			if (service != null) {
				try {
					return service.getCameraN(mCameraTask.mDvrId);
				} catch (RemoteException e) {
					// ignore
				}
			}
			// Here -1, not 0, marks failure.
			return -1;
		}

		private FrameSize getFrameSize() {
			ICoreService service = mCameraTask.mParent.getService();
			if (service != null) {
				try {
					return service.getFrameSize(mCameraTask.mDvrId);
				} catch (RemoteException e) {
					// ignore
				}
			}
			return null;
		}

		/**
		 * Scratch buffers for the little-endian length words, reused by every read call.
		 */
		private byte[] mYuvLength = new byte[4];
		private byte[] mMjpegLength = new byte[4];

		/**
		 * Cached mapping of the shared region, kept until closeMemoryFile.
		 */
		private MemoryFile mMemoryFile;

		private MemoryFile openMemoryFile(int format) {
			// The mapping is made once and cached. Later calls return the same object whatever
			// format is passed, until closeMemoryFile clears it. If the service gives no
			// descriptor, or it can't be mapped, the field stays null and the next call asks again.
			if (mMemoryFile == null) {
				ParcelFileDescriptor pfd = null;
				ICoreService service = mCameraTask.mParent.getService();
				if (service != null) {
					try {
						// The service hands over a descriptor for the selected DVR's region in the
						// requested format.
						pfd = service.openMemoryFile(mCameraTask.mDvrId, format);
					} catch (RemoteException e) {
						// ignore
					}
				}
				if (pfd != null) {
					try {
						FileDescriptor fd = pfd.getFileDescriptor();
						// 307200 + 1382400 + 4 + 4 = 1689608 bytes: both data areas and both
						// length words.
						int length = MJPEG_DATA_SIZE + YUV_DATA_SIZE + 4 + 4;

						// A one-byte MemoryFile (a zero-length one is refused) is created and closed
						// at once only to get an instance whose fields can be overwritten. Its own
						// region is never used.
						mMemoryFile = new MemoryFile(null, 1);
						mMemoryFile.close();

						// map the shared fd into the MemoryFile through its private mapping, which
						// readBytes reads. The mapping is read-only, so this side can only read
						// the region.
						Field field = MemoryFile.class.getDeclaredField("mMapping");
						field.setAccessible(true);
						field.set(mMemoryFile, new FileInputStream(fd).getChannel().map(FileChannel.MapMode.READ_ONLY, 0, length));
					} catch (Exception e) {
						e.printStackTrace();
						// A failure leaves nothing cached, so the next call starts over.
						mMemoryFile = null;
					} finally {
						// The received descriptor is ours; a mapping, once made, outlives it.
						try {
							pfd.close();
						} catch (IOException e) {
							// ignore
						}
					}
				}
			}
			return mMemoryFile;
		}

		private void closeMemoryFile() {
			// Tells the service first, then drops the local mapping, so the next openMemoryFile
			// asks for a new descriptor.
			ICoreService service = mCameraTask.mParent.getService();
			if (service != null) {
				try {
					service.closeMemoryFile(mCameraTask.mDvrId);
				} catch (RemoteException e) {
					// ignore
				}
			}
			if (mMemoryFile != null) {
				mMemoryFile.close();
				mMemoryFile = null;
			}
		}

		private int readYV12(byte[] buffer) {
			int n = -1;
			if (mMemoryFile != null && buffer != null) {
				try {
					mMemoryFile.readBytes(mYuvLength, YUV_DATA_OFFSET + YUV_DATA_SIZE, 0, mYuvLength.length);
					// Little-endian: bytes B0 04 00 00 give 0x000004B0 = 1200.
					int size = (mYuvLength[3] & 0xff) << 24 | (mYuvLength[2] & 0xff) << 16 | (mYuvLength[1] & 0xff) << 8 | mYuvLength[0] & 0xff;
					// A frame is copied only when its length is positive, fits the area and fits
					// the buffer; otherwise the result is min(0, size), which is 0 for a zero or
					// oversize length and the length itself when it is negative.
					if (size > 0 && size <= YUV_DATA_SIZE && size <= buffer.length) {
						// Y plane as is, U and V planes swapped
						int unit = size * 2 / 3;
						int y = mMemoryFile.readBytes(buffer, YUV_DATA_OFFSET, 0, unit);
						int u = mMemoryFile.readBytes(buffer, YUV_DATA_OFFSET + unit, unit * 5 / 4, unit / 4);
						int v = mMemoryFile.readBytes(buffer, YUV_DATA_OFFSET + unit * 5 / 4, unit, unit / 4);
						// The count of copied bytes, capped at the length word.
						n = Math.min(y + u + v, size);
					} else {
						n = Math.min(0, size);
					}
				} catch (Exception e) {
					// Any exception, such as an out-of-range read, leaves the result at -1.
					e.printStackTrace();
				}
			}
			return n;
		}

		private int readI420(byte[] buffer) {
			// Copies the YUV area as is, as much as the buffer holds up to YUV_DATA_SIZE, then
			// caps the count at the length word, which is not range-checked: a 2,000,000-byte
			// buffer and a length word of 1200 give 1200. Only IOException is caught.
			int n = -1;
			if (mMemoryFile != null && buffer != null) {
				try {
					n = mMemoryFile.readBytes(buffer, YUV_DATA_OFFSET, 0, Math.min(buffer.length, YUV_DATA_SIZE));

					mMemoryFile.readBytes(mYuvLength, YUV_DATA_OFFSET + YUV_DATA_SIZE, 0, mYuvLength.length);
					int size = (mYuvLength[3] & 0xff) << 24 | (mYuvLength[2] & 0xff) << 16 | (mYuvLength[1] & 0xff) << 8 | mYuvLength[0] & 0xff;
					n = Math.min(n, size);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return n;
		}

		private int readMjpeg(byte[] buffer) {
			// The same scheme for the MJPEG area: up to 307200 bytes from 1382404, capped at the
			// length word stored at 1689604.
			int n = -1;
			if (mMemoryFile != null && buffer != null) {
				try {
					n = mMemoryFile.readBytes(buffer, MJPEG_DATA_OFFSET, 0, Math.min(buffer.length, MJPEG_DATA_SIZE));

					mMemoryFile.readBytes(mMjpegLength, MJPEG_DATA_OFFSET + MJPEG_DATA_SIZE, 0, mMjpegLength.length);
					int size = (mMjpegLength[3] & 0xff) << 24 | (mMjpegLength[2] & 0xff) << 16 | (mMjpegLength[1] & 0xff) << 8 | mMjpegLength[0] & 0xff;
					n = Math.min(n, size);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return n;
		}

		private boolean inSharing() {
			ICoreService service = mCameraTask.mParent.getService();
			if (service != null) {
				try {
					return service.inSharing(mCameraTask.mDvrId);
				} catch (RemoteException e) {
					// ignore
				}
			}
			return false;
		}

		private byte[] getUUID() {
			ICoreService service = mCameraTask.mParent.getService();
			if (service != null) {
				try {
					return service.getUUID(mCameraTask.mDvrId);
				} catch (RemoteException e) {
					// ignore
				}
			}
			return null;
		}

		private byte[] readRoom(int index) {
			ICoreService service = mCameraTask.mParent.getService();
			if (service != null) {
				try {
					return service.readRoom(mCameraTask.mDvrId, index);
				} catch (RemoteException e) {
					// ignore
				}
			}
			return null;
		}

		private boolean writeRoom(int index, byte[] data) {
			ICoreService service = mCameraTask.mParent.getService();
			if (service != null) {
				try {
					return service.writeRoom(mCameraTask.mDvrId, index, data);
				} catch (RemoteException e) {
					// ignore
				}
			}
			return false;
		}

		private String readKeyStore() {
			ICoreService service = mCameraTask.mParent.getService();
			if (service != null) {
				try {
					return service.readKeyStore(mCameraTask.mDvrId);
				} catch (RemoteException e) {
					// ignore
				}
			}
			return null;
		}

		private void writeKeyStore(String keyStore) {
			ICoreService service = mCameraTask.mParent.getService();
			if (service != null) {
				try {
					service.writeKeyStore(mCameraTask.mDvrId, keyStore);
				} catch (RemoteException e) {
					// ignore
				}
			}
		}

		private int getEncrypt() {
			// 0 on failure, which getUUIDCode turns into no code.
			ICoreService service = mCameraTask.mParent.getService();
			if (service != null) {
				try {
					return service.getEncrypt(mCameraTask.mDvrId);
				} catch (RemoteException e) {
					// ignore
				}
			}
			return 0;
		}

		private boolean saveMjpeg(String filename) {
			ICoreService service = mCameraTask.mParent.getService();
			if (service != null) {
				try {
					return service.saveMjpeg(mCameraTask.mDvrId, filename);
				} catch (RemoteException e) {
					// ignore
				}
			}
			return false;
		}

		private boolean saveVideo(String filename, int sec) {
			ICoreService service = mCameraTask.mParent.getService();
			if (service != null) {
				try {
					return service.saveVideo(mCameraTask.mDvrId, filename, sec);
				} catch (RemoteException e) {
					// ignore
				}
			}
			return false;
		}

		private boolean isLikelyAdas() {
			ICoreService service = mCameraTask.mParent.getService();
			if (service != null) {
				try {
					return service.isLikelyAdas(mCameraTask.mDvrId);
				} catch (RemoteException e) {
					// ignore
				}
			}
			return false;
		}

		private int getCorePid() {
			ICoreService service = mCameraTask.mParent.getService();
			if (service != null) {
				try {
					return service.getCorePid();
				} catch (RemoteException e) {
					// ignore
				}
			}
			return 0;
		}
	}

	@Override
	public void release() {
		// Only the first call acts. The unbinding itself happens on the looper thread when
		// MSG_RELEASE is handled, so queries still reach the service until then.
		if (isRelease) {
			return;
		}
		isRelease = true;

		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.removeMessages(MSG_CHECK_SURFACE);
			handler.sendEmptyMessage(MSG_RELEASE);
		}
		synchronized (mSurfaceSync) {
			mSurfaces.clear();
		}
	}

	/**
	 * Set by the first release and never reset, so a released client stays released.
	 */
	private boolean isRelease;

	@Override
	public String getAppVersion() {
		// Public queries like this one call the handler's helper directly on the caller's thread
		// and give the failure value once the handler is gone.
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.getAppVersion();
		}
		return null;
	}

	@Override
	public DvrProp getDvrProp() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.getDvrProp();
		}
		return null;
	}

	@Override
	public List<DvrDevice> querySupportDvrDevices() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.querySupportDvrDevices();
		}
		return null;
	}

	@Override
	public void select(int dvrId) {
		// Only posts the request; handleSelect performs it later on the looper.
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_SELECT, dvrId, 0));
		}
	}

	@Override
	public DvrDevice getCurrentDvrDevice() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.getCurrentDvrDevice();
		}
		return null;
	}

	@Override
	public boolean isOpened() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.isOpened();
		}
		return false;
	}

	@Override
	public void addSurface(Surface surface) {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			// The service call is posted, while the local record and the check timer are updated
			// at once on this thread.
			handler.sendMessage(handler.obtainMessage(MSG_ADD_SURFACE, surface));
		}
		attachedSurface(surface);
	}

	@Override
	public void removeSurface(Surface surface) {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_REMOVE_SURFACE, surface));
		}
		detachedSurface(surface);
	}

	/**
	 * Guards mSurfaces, which both the callers' threads and the disconnect paths change.
	 */
	private final Object mSurfaceSync = new Object();
	/**
	 * Keyed by surface hash code; adding a surface whose hash is already present replaces the
	 * entry, so two surfaces with equal hash codes share one slot.
	 */
	private final SparseArray<Surface> mSurfaces = new SparseArray<Surface>();

	/**
	 * Cancels the queued check and schedules a new one S_TICK later carrying a snapshot of all
	 * current ids, e.g. surfaces hashed 7 and 42 give {7, 42}. The snapshot is a new array, so
	 * later changes reach the check only through another attach or detach.
	 */
	private void attachedSurface(Surface surface) {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.removeMessages(MSG_CHECK_SURFACE);
			int[] ids = null;
			synchronized (mSurfaceSync) {
				int key = surface.hashCode();
				mSurfaces.append(key, surface);
				int size = mSurfaces.size();
				if (size > 0) {
					ids = new int[size];
					for (int i = 0; i < size; ++i) {
						ids[i] = mSurfaces.keyAt(i);
					}
				}
			}
			if (ids != null) {// 检测
				handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_SURFACE, ids), S_TICK);
			}
		}
	}

	private void detachedSurface(Surface surface) {
		// Same as attachedSurface but removes the key; when no surface is left, no check is
		// scheduled and the cycle ends.
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.removeMessages(MSG_CHECK_SURFACE);
			int[] ids = null;
			synchronized (mSurfaceSync) {
				int key = surface.hashCode();
				mSurfaces.remove(key);
				int size = mSurfaces.size();
				if (size > 0) {
					ids = new int[size];
					for (int i = 0; i < size; ++i) {
						ids[i] = mSurfaces.keyAt(i);
					}
				}
			}
			if (ids != null) {// 检测
				handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_SURFACE, ids), S_TICK);
			}
		}
	}

	@Override
	public boolean getIsAvailable() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.getIsAvailable();
		}
		return false;
	}

	@Override
	public DvrStatus getDvrStatus() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.getDvrStatus();
		}
		return null;
	}

	@Override
	public String getFwVersion() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.getFwVersion();
		}
		return null;
	}

	@Override
	public void formatTF() {
		// Commands like this one only post a message and return at once; once the handler is gone
		// they are dropped.
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_FORMAT_TF));
		}
	}

	@Override
	public void startRecord() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_START_RECORD));
		}
	}

	@Override
	public void stopRecord() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_STOP_RECORD));
		}
	}

	@Override
	public void sosRecord() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_SOS_RECORD));
		}
	}

	@Override
	public void snapshot() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_SNAPSHOT));
		}
	}

	@Override
	public void audioOn() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_AUDIO_ON));
		}
	}

	@Override
	public void audioOff() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_AUDIO_OFF));
		}
	}

	@Override
	public void gpsOn() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_GPS_ON));
		}
	}

	@Override
	public void gpsOff() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_GPS_OFF));
		}
	}

	@Override
	public void gpsUpdate(double latitude, double longitude, float speed) {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			// The parameters arrive as latitude, longitude, but GpsInfo takes longitude first.
			handler.sendMessage(handler.obtainMessage(MSG_GPS_UPDATE, new GpsInfo(longitude, latitude, speed)));
		}
	}

	@Override
	public void enterPlayBack() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_ENTER_PLAY_BACK));
		}
	}

	@Override
	public void exitPlayBack() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_EXIT_PLAY_BACK));
		}
	}

	@Override
	public boolean isInPlayBack() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.isInPlayBack();
		}
		return false;
	}

	@Override
	public void loadPlayBackN(int n, int attr) {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_LOAD_PLAYBACK_N, n, attr));
		}
	}

	@Override
	public void lock(int type, int index) {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_LOCK, type, index));
		}
	}

	@Override
	public void unlock(int type, int index) {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_UNLOCK, type, index));
		}
	}

	@Override
	public void deleteOne(int type, int index) {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_DELETE_ONE, type, index));
		}
	}

	@Override
	public void play(int type, int index) {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_PLAY, type, index));
		}
	}

	@Override
	public void stop() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_STOP));
		}
	}

	@Override
	public void pauseResume() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_PAUSE_RESUME));
		}
	}

	@Override
	public int getTotalTime() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.getTotalTime();
		}
		return 0;
	}

	@Override
	public int getCurrentTime() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.getCurrentTime();
		}
		return 0;
	}

	@Override
	public void fastForward(int speed) {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			// speed goes in both args and only arg1 is read; fastBackward, cameraSwitch, playSound
			// and timeShift fill their messages the same way.
			handler.sendMessage(handler.obtainMessage(MSG_FAST_FORWARD, speed, speed));
		}
	}

	@Override
	public void fastBackward(int speed) {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_FAST_BACKWARD, speed, speed));
		}
	}

	@Override
	public int getCameraN() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.getCameraN();
		}
		return -1;
	}

	@Override
	public void cameraSwitch(int n) {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_CAMERA_SWITCH, n, n));
		}
	}

	@Override
	public void sysReset() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_SYS_RESET));
		}
	}

	@Override
	public void requestAudioFocus() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_REQUEST_AUDIO_FOCUS));
		}
	}

	@Override
	public void abandonAudioFocus() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_ABANDON_AUDIO_FOCUS));
		}
	}

	@Override
	public FrameSize getFrameSize() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.getFrameSize();
		}
		return null;
	}

	@Override
	public MemoryFile openMemoryFile(int format) {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.openMemoryFile(format);
		}
		return null;
	}

	@Override
	public void closeMemoryFile() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.closeMemoryFile();
		}
	}

	@Override
	public int readYV12(byte[] buffer) {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.readYV12(buffer);
		}
		return -1;
	}

	@Override
	public int readI420(byte[] buffer) {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.readI420(buffer);
		}
		return -1;
	}

	@Override
	public int readMjpeg(byte[] buffer) {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.readMjpeg(buffer);
		}
		return -1;
	}

	@Override
	public boolean inSharing() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.inSharing();
		}
		return false;
	}

	@Override
	public byte[] getUUID() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.getUUID();
		}
		return null;
	}

	@Override
	public String getUUIDCode() {
		// Builds a text code from an 8-byte UUID, with the form chosen by getEncrypt; each of the
		// two queries may wait on the binding. A missing UUID, any other length, or an unlisted
		// encrypt value (0 included) gives null.
		String uuidCode = null;
		byte[] uuid = getUUID();
		if (uuid != null && uuid.length == 8) {
			StringBuilder sb = null;
			switch (getEncrypt()) {
			case 0xFFFFFFAF:
			case 0x00000051:
				// These two values give the 8 bytes as 16 upper-case hex digits, each byte
				// zero-padded, so bytes 0A FF start the code with "0AFF".
				sb = new StringBuilder();
				for (int i = 0; i < uuid.length; ++i) {
					String hex = Integer.toHexString(uuid[i] & 0xFF);
					if (hex.length() == 1) {
						sb.append(0);
					}
					sb.append(hex.toUpperCase());
				}
				uuidCode = sb.toString();
				break;
			case 0x000003A5:
			case 0x00001F6D:
				// The other two values use only bytes 4 to 7, big-endian, as a signed int printed
				// in decimal and zero-padded to 16 characters: 00 00 01 00 gives 256, shown as
				// 0000000000000256, while -1 keeps its sign in front as -000000000000001.
				int lo = (uuid[7] & 0xFF) | (uuid[6] & 0xFF) << 8 | (uuid[5] & 0xFF) << 16 | (uuid[4] & 0xFF) << 24;
				uuidCode = String.format(Locale.US, "%016d", lo);
				break;
			}
		}
		return uuidCode;
	}

	@Override
	public byte[] readRoom(int index) {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.readRoom(index);
		}
		return null;
	}

	@Override
	public boolean writeRoom(int index, byte[] data) {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.writeRoom(index, data);
		}
		return false;
	}

	@Override
	public void playSound(int param) {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_PLAY_SOUND, param, param));
		}
	}

	@Override
	public void timeShift(int param) {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_TIMESHIFT, param, param));
		}
	}

	@Override
	public String readKeyStore() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.readKeyStore();
		}
		return null;
	}

	@Override
	public void writeKeyStore(String keyStore) {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			handler.writeKeyStore(keyStore);
		}
	}

	@Override
	public int getEncrypt() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.getEncrypt();
		}
		return 0;
	}

	@Override
	public boolean saveMjpeg(String filename) {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.saveMjpeg(filename);
		}
		return false;
	}

	@Override
	public boolean saveVideo(String filename, int sec) {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.saveVideo(filename, sec);
		}
		return false;
	}

	@Override
	public boolean isLikelyAdas() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.isLikelyAdas();
		}
		return false;
	}

	// 底层进程ID
	@Override
	public int getCorePid() {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			return handler.getCorePid();
		}
		return 0;
	}

	@Override
	public void setShareBufferFd(ParcelFileDescriptor pfd) {
		CameraHandler handler = mWeakHandler.get();
		if (handler != null) {
			// The descriptor is passed on as it is; nothing here closes it.
			handler.sendMessage(handler.obtainMessage(MSG_SET_SHARE_FD, pfd));
		}
	}

}
