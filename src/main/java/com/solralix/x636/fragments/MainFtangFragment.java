package com.solralix.x636.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solralix.x636.SolraLixDragonApp;
import com.solralix.x636.adapter.TimeLineAdapter;
import com.solralix.x636.entity.StarPoint;
import com.solralix.x636.http.AsyncTask;
import com.solralix.x636.http.Constants;
import com.solralix.x636.http.ServerStub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fan hall: its star points, without ads.
 */
public class MainFtangFragment extends Fragment {
	private ArrayList<StarPoint> points = new ArrayList<StarPoint>();
	private TimeLineAdapter adapter;

	public static MainFtangFragment newInstance() {
		return new MainFtangFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		adapter = new TimeLineAdapter(points, getActivity(), SolraLixDragonApp.user.getHasRegist() != 0, new Handler(), null, getActivity());
		listView.setAdapter(adapter);
		return listView;
	}

	/**
	 * Loads a page of the fan hall: more appends it to the list, otherwise it replaces the list.
	 * Unless force is set, a list that already holds points is left as it is.
	 */
	public void request(boolean more, String lastId, int page, boolean force) {
		if (!force && points.size() > 0) {
			return;
		}
		new FtangTask(more).executeA(lastId, String.valueOf(page));
	}

	class FtangTask extends AsyncTask<String, Void, JSONObject> {
		private boolean more;

		FtangTask(boolean more) {
			this.more = more;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("more", String.valueOf(more));
			paras.put("lastid", params[0]);
			paras.put("page", params[1]);
			return ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.FTANG_URL), true, false);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			if (json != null) {
				if (!more) {
					points.clear();
				}
				points.addAll(StarPoint.list(json, "points", StarPoint.class));
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
