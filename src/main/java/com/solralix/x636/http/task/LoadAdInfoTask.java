package com.solralix.x636.http.task;

import com.solralix.x636.http.AsyncTask;
import com.solralix.x636.http.Constants;
import com.solralix.x636.http.ServerStub;

import java.util.HashMap;

/**
 * Reports adverts to the server: executeA(ids, code), code "1" for a display and "2" for a click.
 */
public class LoadAdInfoTask extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("ids", params[0]);
		paras.put("code", params[1]);
		ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.AD_REPORT_URL), true, false);
		return null;
	}
}
