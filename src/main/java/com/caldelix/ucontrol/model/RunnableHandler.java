package com.caldelix.ucontrol.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-thread Handler that runs its Runnable when any of its messages arrives, so that a
 * delayed run can be queued, looked for and removed by message id.
 */
public class RunnableHandler extends Handler {

	private final Runnable mRunnable;

	public RunnableHandler(Runnable runnable) {
		super(Looper.getMainLooper());
		mRunnable = runnable;
	}

	@Override
	public void handleMessage(Message msg) {
		mRunnable.run();
	}
}
