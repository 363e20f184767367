package com.solralix.x636.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solralix.x636.FindModule;
import com.solralix.x636.StubActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The discovery list: FindModule's commodities, by name. A tap opens the commodity's page for
 * result 100.
 */
public class CommodityFragment extends Fragment {
	private ListView listView;

	public static CommodityFragment newInstance(Bundle bundle) {
		CommodityFragment fragment = new CommodityFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject commodity = FindModule.commodities.optJSONObject(position);
				Bundle bundle = new Bundle();
				bundle.putString(CommodityDetialFragment.COMMODITY_DETIAL_ID, commodity.optString("id"));
				bundle.putString(CommodityDetialFragment.COMMODITY_NAME, commodity.optString("name"));
				Intent intent = new Intent(getActivity(), StubActivity.class);
				intent.putExtra("fragmentclass", CommodityDetialFragment.class);
				intent.putExtra("bundle", bundle);
				getActivity().startActivityForResult(intent, 100);
			}
		});
		return listView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < FindModule.commodities.length(); i++) {
				names.add(FindModule.commodities.optJSONObject(i).optString("name"));
			}
			listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		}
	}
}
