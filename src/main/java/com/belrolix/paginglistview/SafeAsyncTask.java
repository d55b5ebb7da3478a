/*
 * Splits one task across threads. execute runs onPreExecute inline, then call on a new thread,
 * then posts the outcome to the main looper. There, onSuccess or onException runs, followed by
 * onFinally.
 */
package com.belrolix.paginglistview;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Runs call() on a background thread; onPreExecute runs on the calling thread, and onSuccess or
 * onException, then onFinally, on the main thread.
 */
public abstract class SafeAsyncTask<T> implements Callable<T> {

	public void execute() {
		try {
			onPreExecute();
		} catch (Exception e) {
			// A failing onPreExecute ends the task here: call never runs, and both hooks run on
			// the calling thread.
			onException(e);
			onFinally();
			return;
		}
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				T result = null;
				Exception error = null;
				try {
					result = call();
				} catch (Exception e) {
					error = e;
				}
				// Copied into finals so the posted Runnable can read them.
				final T r = result;
				final Exception err = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (err == null) {
								onSuccess(r);
							} else {
								onException(err);
							}
						} catch (Exception e) {
							// An exception thrown by onSuccess or onException itself goes to
							// onException once more; onFinally runs either way.
							onException(e);
						} finally {
							onFinally();
						}
					}
				});
			}
		}).start();
	}

	protected void onPreExecute() throws Exception {
	}

	protected void onSuccess(T t) throws Exception {
	}

	protected void onException(Exception e) throws RuntimeException {
		e.printStackTrace();
	}

	protected void onFinally() throws RuntimeException {
	}
}
