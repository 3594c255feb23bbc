/*
 * Each start makes a new thread, so calling start twice runs the work twice. The handler is bound
 * to the main looper, so callbacks run on the main thread whichever thread called start.
 */
package com.renrilin.technologies.core.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs {@link #doInBackground()} on a new thread and hands its result, or the exception it threw,
 * to {@link #onCompleted(Object)} or {@link #onFailed(Exception)} on the main thread. A result not
 * yet delivered when {@link #cancel()} is called is dropped.
 */
public abstract class ThreadTask<T> {

	/**
	 * Volatile so that a cancel from another thread is seen when the posted runnable checks it on
	 * the main thread.
	 */
	private volatile boolean cancelled = false;

	protected abstract T doInBackground() throws Exception;

	protected abstract void onCompleted(T result);

	protected abstract void onFailed(Exception e);

	public void start() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				T result = null;
				Exception error = null;
				try {
					result = doInBackground();
				} catch (Exception e) {
					error = e;
				}
				final T fResult = result;
				final Exception fError = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked at delivery, so a cancel after the work finished but before this
						// runnable ran still drops the result; the background work itself is never
						// interrupted.
						if (cancelled) {
							return;
						}
						if (fError != null) {
							onFailed(fError);
						} else {
							onCompleted(fResult);
						}
					}
				});
			}
		}.start();
	}

	public void cancel() {
		cancelled = true;
	}
}
