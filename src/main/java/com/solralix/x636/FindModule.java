package com.solralix.x636;

import com.solralix.x636.http.AsyncTask;
import com.solralix.x636.http.Constants;
import com.solralix.x636.http.ServerStub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The discovery list: the commodities the server offers, kept for CommodityFragment.
 */
public class FindModule {
	public static JSONArray commodities = new JSONArray();

	public static void startFind() {
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				return ServerStub.JSONRequest(ServerStub.buildURL(new HashMap<String, String>(), Constants.FIND_URL), true, false);
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				if (json != null) {
					commodities = json.optJSONArray("commodities");
				}
			}
		}.executeA();
	}
}
