/*
 * Builds the more tab from a string array passed in its arguments. getIntance stores the array,
 * and onCreateView lists it and wires every entry to start StubActivity with HomepageFragment and
 * the current user's id as guid. The name label is filled only in onHiddenChanged, when the tab
 * becomes visible, so it reads SolraLixDragonApp.user afresh each time it is shown.
 */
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
import android.widget.TextView;

import com.solralix.x636.R;
import com.solralix.x636.SolraLixDragonApp;
import com.solralix.x636.StubActivity;

/**
 * The more tab: the user's name over the navigation entries. An entry opens the user's homepage.
 */
public class SquareMineFragment extends Fragment {
	private TextView name;

	/**
	 * Arguments must be set through this factory, because onCreateView reads the "menus" array
	 * from them and has no other source for the entries.
	 */
	public static SquareMineFragment getIntance(String[] menus) {
		SquareMineFragment fragment = new SquareMineFragment();
		Bundle bundle = new Bundle();
		bundle.putStringArray("menus", menus);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.square_mine, container, false);
		// Kept in a field so that onHiddenChanged can write the name later.
		name = (TextView) view.findViewById(R.id.user_name);
		ListView menuList = (ListView) view.findViewById(R.id.listview);
		menuList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, getArguments().getStringArray("menus")));
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("guid", SolraLixDragonApp.user.getId());
				Intent intent = new Intent(getActivity(), StubActivity.class);
				intent.putExtra("fragmentclass", HomepageFragment.class);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Acts only when the tab becomes visible, so the label keeps the layout's text until the
		// tab is first shown.
		if (!hidden) {
			name.setText(SolraLixDragonApp.user.getName());
		}
	}
}
