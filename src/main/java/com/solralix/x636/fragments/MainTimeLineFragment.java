package com.solralix.x636.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.x636.R;
import com.solralix.x636.SolraLixDragonApp;
import com.solralix.x636.adapter.TimeLineAdapter;
import com.solralix.x636.entity.Page;
import com.solralix.x636.entity.StarPoint;
import com.solralix.x636.entity.WebTab;
import com.solralix.x636.http.AsyncTask;
import com.solralix.x636.http.Constants;
import com.solralix.x636.http.ServerStub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The square's timeline: a row of the page's tabs over the star points of the chosen tab.
 */
public class MainTimeLineFragment extends Fragment {
	private List<WebTab> tabs = new ArrayList<WebTab>();
	private LinearLayout tabRow;
	private View newsMarker;
	private ListView listView;

	/** Answers the recommend rows: 6 follows the star, 7 applies; the server's answer is toasted. */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 6) {
				new ActionTask().executeA(Constants.FOLLOW_URL);
			} else if (msg.what == 7) {
				new ActionTask().executeA(Constants.APPLY_URL);
			}
		}
	};

	public static MainTimeLineFragment newInstance(Bundle bundle) {
		MainTimeLineFragment fragment = new MainTimeLineFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_timeline, container, false);
		tabRow = (LinearLayout) view.findViewById(R.id.tab_row);
		newsMarker = view.findViewById(R.id.news_marker);
		listView = (ListView) view.findViewById(R.id.listview);
		showTabs();
		refreshIcon();
		return view;
	}

	public void onGetLocalData(Page page) {
		tabs = page.getTimeline().getTabs();
		showTabs();
	}

	public void onGetServerData(Page page) {
		onGetLocalData(page);
		if (tabs.size() > 0) {
			new LoadPointsTask().executeA(tabs.get(0).getTagtype());
		}
	}

	private void showTabs() {
		if (tabRow == null) {
			return;
		}
		tabRow.removeAllViews();
		for (final WebTab tab : tabs) {
			TextView text = new TextView(tabRow.getContext());
			text.setPadding(24, 16, 24, 16);
			text.setText(tab.getShowName());
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new LoadPointsTask().executeA(tab.getTagtype());
				}
			});
			tabRow.addView(text);
		}
	}

	/**
	 * Shows the marker while any unread count is above 0.
	 */
	public void refreshIcon() {
		boolean unread = false;
		for (Integer count : SolraLixDragonApp.unreadNewsCount.values()) {
			unread |= count > 0;
		}
		if (newsMarker != null) {
			newsMarker.setVisibility(unread ? View.VISIBLE : View.GONE);
		}
	}

	class LoadPointsTask extends AsyncTask<Integer, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Integer... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("tagtype", String.valueOf(params[0]));
			paras.put("page", "0");
			return ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.TIMELINE_URL), true, false);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			if (json != null && getActivity() != null) {
				ArrayList<StarPoint> points = StarPoint.list(json, "points", StarPoint.class);
				listView.setAdapter(new TimeLineAdapter(points, getActivity(), SolraLixDragonApp.user.getHasRegist() != 0,
						handler, SolraLixDragonApp.mAdsTypeList, getActivity()));
			}
		}
	}

	class ActionTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("star", Constants.STARNAME);
			paras.put("guid", SolraLixDragonApp.user.getId());
			return ServerStub.JSONRequest(ServerStub.buildURL(paras, params[0]), true, false);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			if (json != null) {
				Toast.makeText(SolraLixDragonApp.app, json.optString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
