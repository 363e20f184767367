/*
 * Shows one row per conversation in the shared GroupListFragment.ftuanMap, each formatted from
 * R.string.conversation with the conversation's name and unread count. onCreateView makes a bare
 * ListView and fills it through setTask. setTask can be called again to rebuild the adapter from
 * the map's current values.
 */
package com.solralix.x636.fragments.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solralix.x636.R;
import com.solralix.x636.entity.FtuanNewsConversation;
import com.solralix.x636.fragments.GroupListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The fan group conversations with their unread counts.
 */
public class SquareMessageFragment extends Fragment {
	private ListView listView;

	public static SquareMessageFragment getInstance(Bundle bundle) {
		SquareMessageFragment fragment = new SquareMessageFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The ListView itself is the fragment's view, with no layout file; setTask needs it set
		// first.
		listView = new ListView(getActivity());
		setTask();
		return listView;
	}

	/**
	 * Lists the conversations of GroupListFragment.ftuanMap afresh.
	 */
	public void setTask() {
		// Rows follow the map's own iteration order, and an empty map gives an empty list.
		List<String> rows = new ArrayList<String>();
		for (FtuanNewsConversation fc : GroupListFragment.ftuanMap.values()) {
			rows.add(getString(R.string.conversation, fc.getName(), fc.getUnreadCount()));
		}
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
	}
}
