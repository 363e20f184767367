/*
 * Runs on the app's serial AsyncTask. doInBackground first reads the cached square JSON from the
 * "cache" preferences and publishes it as progress, then requests the square path with no
 * parameters. The listener's callbacks run on the main thread in that order: onGetLocalData at
 * most once, then onGetServerData or onGetDataError.
 */
package com.solralix.x636.http.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.solralix.x636.SolraLixDragonApp;
import com.solralix.x636.entity.Page;
import com.solralix.x636.http.AsyncTask;
import com.solralix.x636.http.Constants;
import com.solralix.x636.http.ServerStub;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Loads the square page: the cached copy first, through onGetLocalData, then the server's, which
 * replaces the cache and goes to onGetServerData. A failed request calls onGetDataError.
 */
public class InitSquareTask extends AsyncTask<Void, Page, Page> {
	/**
	 * Preferences key under which the last server answer is stored as JSON text.
	 */
	private static final String CACHE_KEY = "square_page";
	private OnGetInitSquareListener listener;

	public interface OnGetInitSquareListener {
		void onGetServerData(Page page);
		void onGetLocalData(Page page);
		void onGetDataError();
	}

	public InitSquareTask(OnGetInitSquareListener listener) {
		this.listener = listener;
	}

	@Override
	protected Page doInBackground(Void... params) {
		SharedPreferences cache = SolraLixDragonApp.app.getSharedPreferences("cache", Context.MODE_PRIVATE);
		try {
			String cached = cache.getString(CACHE_KEY, null);
			if (cached != null) {
				publishProgress(new Page(new JSONObject(cached)));
			}
		} catch (Exception e) {
			// A cached string that fails to parse or to build a Page is dropped, so later runs do
			// not fail on it again; the server request still follows.
			cache.edit().remove(CACHE_KEY).commit();
		}
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(new HashMap<String, String>(), Constants.SQUARE_URL), true, false);
		// JSONRequest returns null on any failure, and the cache is then left as it was.
		if (json == null) {
			return null;
		}
		// commit writes before returning, so the cache already holds this answer when
		// onPostExecute hands it on.
		cache.edit().putString(CACHE_KEY, json.toString()).commit();
		return new Page(json);
	}

	@Override
	protected void onProgressUpdate(Page... pages) {
		listener.onGetLocalData(pages[0]);
	}

	@Override
	protected void onPostExecute(Page page) {
		if (page == null) {
			listener.onGetDataError();
		} else {
			listener.onGetServerData(page);
		}
	}
}
