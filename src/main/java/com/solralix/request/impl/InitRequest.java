package com.solralix.request.impl;

import com.solralix.x636.SolraLixDragonApp;
import com.solralix.x636.http.Constants;
import com.solralix.x636.http.ServerStub;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The init request: the commodity the user is exchanging for (goodId, 0 for none) and the percent
 * of the task done. request() runs it; call it off the main thread.
 */
public class InitRequest {
	public static int goodId;
	private static double percent;

	public static double getPercent() {
		return percent;
	}

	public static void request() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("device", SolraLixDragonApp.imei);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(params, Constants.INIT_URL), true, false);
		if (json != null) {
			goodId = json.optInt("goodId");
			percent = json.optDouble("percent", 0);
		}
	}
}
