/*
 * Passes audio-focus requests and releases between components by broadcast. The static send
 * methods broadcast one of two actions, and any registered instance calls the matching
 * OnAudioListener method when it receives one. register and unregister use the same receiver, must
 * be called in pairs, and do nothing once the held Context has been garbage collected.
 */
package com.zallalor.cs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

public class AudioMonitor {

	private static final String ACTION_REQUEST_AUDIO_FOCUS = "com.zallalor.cs.action.REQUEST_AUDIO_FOCUS";
	private static final String ACTION_ABANDON_AUDIO_FOCUS = "com.zallalor.cs.action.ABANDON_AUDIO_FOCUS";

	/**
	 * Held weakly so the monitor does not keep a Context alive after that Context is gone.
	 */
	private final WeakReference<Context> mWeakContext;
	private final OnAudioListener mOnListener;

	public AudioMonitor(Context context, OnAudioListener listener) {
		mWeakContext = new WeakReference<>(context);
		mOnListener = listener;
	}

	/**
	 * Pair each call with unregister on the same Context. The receiver's callbacks run on the main
	 * thread of the Context's process.
	 */
	public synchronized void register() {
		Context context = mWeakContext.get();
		if (context != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_REQUEST_AUDIO_FOCUS);
			filter.addAction(ACTION_ABANDON_AUDIO_FOCUS);
			context.registerReceiver(mReceiver, filter);
		}
	}

	public synchronized void unregister() {
		Context context = mWeakContext.get();
		if (context != null) {
			context.unregisterReceiver(mReceiver);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without an action are ignored, and the switch drops any action other than
			// the two defined here.
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			switch (action) {
			case ACTION_REQUEST_AUDIO_FOCUS:
				if (mOnListener != null) {
					mOnListener.onRequestAudioFocus();
				}
				break;
			case ACTION_ABANDON_AUDIO_FOCUS:
				if (mOnListener != null) {
					mOnListener.onAbandonAudioFocus();
				}
				break;
			}
		}

	};

	/**
	 * The intent carries no extras; any AudioMonitor registered when the broadcast arrives calls
	 * onRequestAudioFocus.
	 */
	public static void sendRequestAudioFocus(Context context) {
		Intent intent = new Intent(ACTION_REQUEST_AUDIO_FOCUS);
		context.sendBroadcast(intent);
	}

	public static void sendAbandonAudioFocus(Context context) {
		Intent intent = new Intent(ACTION_ABANDON_AUDIO_FOCUS);
		context.sendBroadcast(intent);
	}

	public interface OnAudioListener {

		void onRequestAudioFocus();

		void onAbandonAudioFocus();
	}

}
