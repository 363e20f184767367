package com.solralix.x636.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solralix.x636.R;

/**
 * The exchange task: the commodity being exchanged for. How much of the task is done shows in the
 * bottom bar's percent slot alone, which SquareActivity keeps.
 */
public class ExchangeTaskFragment extends Fragment {
	private TextView text;

	public ExchangeTaskFragment() {
	}

	public ExchangeTaskFragment(Bundle bundle) {
		setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		text = new TextView(getActivity());
		text.setTextSize(18);
		show();
		return text;
	}

	public void setCommodityId(String id) {
		getArguments().putString(CommodityDetialFragment.COMMODITY_DETIAL_ID, id);
		show();
	}

	private void show() {
		if (text != null) {
			text.setText(getString(R.string.exchange_task, getArguments().getString(CommodityDetialFragment.COMMODITY_DETIAL_ID)));
		}
	}
}
