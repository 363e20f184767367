package com.solralix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solralix.x636.SolraLixDragonApp;
import com.solralix.x636.entity.FtuanNewsConversation;
import com.solralix.x636.entity.StarPoint;
import com.solralix.x636.fragments.GroupListFragment;
import com.solralix.x636.http.AsyncTask;
import com.solralix.x636.http.Constants;
import com.solralix.x636.http.ServerStub;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Fetches the unread counts once: the fan hall's under "饭堂" in unreadNewsCount and the fan group
 * conversations in GroupListFragment.ftuanMap, announces them with "newnum.refresh" and the
 * package name, and stops.
 */
public class NewsService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new NewsTask().executeA();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	class NewsTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("guid", SolraLixDragonApp.user.getId());
			return ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.NEWS_URL), true, false);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			if (json != null) {
				SolraLixDragonApp.unreadNewsCount.put("饭堂", json.optInt("fantang"));
				GroupListFragment.ftuanMap.clear();
				for (FtuanNewsConversation fc : StarPoint.list(json, "conversations", FtuanNewsConversation.class)) {
					GroupListFragment.ftuanMap.put(fc.getName(), fc);
				}
				sendBroadcast(new Intent("newnum.refresh" + getPackageName()));
			}
			stopSelf();
		}
	}
}
