/*
 * Announces that a numbered DVR has been attached or detached, using broadcasts. sendAkDvrAttached
 * and sendAkDvrDetached put the id under the "dvr_id" extra, and each registered instance reads it
 * back and passes it to OnDvrListener. As in AudioMonitor, register and unregister share one
 * receiver, hold the Context weakly and do nothing once it has been collected.
 */
package com.zallalor.cs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

public class DvrMonitor {

	private static final String ACTION_AK_DVR_ATTACHED = "com.zallalor.cs.action.AK_DVR_ATTACHED";
	private static final String ACTION_AK_DVR_DETACHED = "com.zallalor.cs.action.AK_DVR_DETACHED";

	/**
	 * Extra key shared by the senders and the receiver. Changing it on one side only makes every
	 * received id -1.
	 */
	private static final String KEY = "dvr_id";

	private final WeakReference<Context> mWeakContext;
	private final OnDvrListener mOnListener;

	public DvrMonitor(Context context, OnDvrListener listener) {
		mWeakContext = new WeakReference<>(context);
		mOnListener = listener;
	}

	public synchronized void register() {
		Context context = mWeakContext.get();
		if (context != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_AK_DVR_ATTACHED);
			filter.addAction(ACTION_AK_DVR_DETACHED);
			context.registerReceiver(mReceiver, filter);
		}
	}

	/**
	 * Must follow a matching register on the same Context, because Android rejects unregistering a
	 * receiver that was never registered.
	 */
	public synchronized void unregister() {
		Context context = mWeakContext.get();
		if (context != null) {
			context.unregisterReceiver(mReceiver);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			// Read before the switch so both branches get it. An intent without the extra yields
			// -1, which listeners receive unchanged.
			int dvrId = intent.getIntExtra(KEY, -1);
			switch (action) {
			case ACTION_AK_DVR_ATTACHED:
				if (mOnListener != null) {
					mOnListener.onAkDvrAttached(dvrId);
				}
				break;
			case ACTION_AK_DVR_DETACHED:
				if (mOnListener != null) {
					mOnListener.onAkDvrDetached(dvrId);
				}
				break;
			}
		}

	};

	/**
	 * For example, sendAkDvrAttached(ctx, 2) makes each registered monitor call
	 * onAkDvrAttached(2).
	 */
	public static void sendAkDvrAttached(Context context, int dvrId) {
		Intent intent = new Intent(ACTION_AK_DVR_ATTACHED);
		intent.putExtra(KEY, dvrId);
		context.sendBroadcast(intent);
	}

	public static void sendAkDvrDetached(Context context, int dvrId) {
		Intent intent = new Intent(ACTION_AK_DVR_DETACHED);
		intent.putExtra(KEY, dvrId);
		context.sendBroadcast(intent);
	}

	public interface OnDvrListener {

		void onAkDvrAttached(int dvrId);

		void onAkDvrDetached(int dvrId);

	}

}
