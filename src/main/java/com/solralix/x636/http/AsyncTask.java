package com.solralix.x636.http;

/**
 * The app's background task: android.os.AsyncTask with executeA, which runs it on Android's
 * default serial executor, so tasks finish in the order they were started.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> executeA(Params... params) {
		execute(params);
		return this;
	}
}
