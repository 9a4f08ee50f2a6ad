/*
 * Hands each received broadcast's action to IkarusSimChangeDetector.handleAction on the handler
 * that IkarusSimChangeDetector.initialize stores through setHandler, so SIM checks and shutdown
 * flags are processed on that handler's thread rather than inside onReceive.
 */
package com.telnolin.android.theftprotection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.telnolin.android.internal.utils.Log;

public final class IkarusSimReceiver extends BroadcastReceiver {

	/**
	 * Lock object used for synchronizing access to staticHandler.
	 */
	public static final Object LOCK = new Object();

	public static Handler staticHandler;


	public static void setHandler(Handler handler) {
		synchronized (LOCK) {
			staticHandler = handler;
		}
	}

	@Override
	public void onReceive(Context context, final Intent intent) {
		synchronized (LOCK) {
			// The handler stays null until initialize has run, so a broadcast arriving earlier
			// ends with IkarusSimChangeDetectorNotInitializedException.
			if (staticHandler == null) {
				Log.e("No handler set. Guess: did you forget to call " +
						"IkarusSimChangeDetector.initialize in the " +
						"onCreate method of your Application subclass?");
				throw new IkarusSimChangeDetectorNotInitializedException();
			}
			// The action is read only when the posted task runs.
			staticHandler.post(new Runnable() {
				@Override
				public void run() {
					IkarusSimChangeDetector.handleAction(intent.getAction());
				}
			});
		}
	}

}
