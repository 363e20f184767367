package com.solralix.x636.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solralix.x636.entity.UserInfo;
import com.solralix.x636.http.AsyncTask;
import com.solralix.x636.http.Constants;
import com.solralix.x636.http.ServerStub;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * A user's homepage: the user of the "guid" argument, loaded from the server, by name.
 */
public class HomepageFragment extends Fragment {
	private TextView name;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		name = new TextView(getActivity());
		name.setTextSize(20);
		new UserTask().executeA(getArguments().getString("guid"));
		return name;
	}

	class UserTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("guid", params[0]);
			return ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.USER_URL), true, false);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			if (json != null) {
				name.setText(new UserInfo(json).getName());
			}
		}
	}
}
