package com.solralix.x636.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solralix.x636.R;
import com.solralix.x636.SquareActivity;

/**
 * A commodity's page: its name and the button that exchanges for it, which hands the commodity
 * back to the screen that opened this one.
 */
public class CommodityDetialFragment extends Fragment {
	public static final String COMMODITY_DETIAL_ID = "commodity_detial_id";
	public static final String COMMODITY_NAME = "commodity_name";
	public static final String COMMODITY_METHOD = "commodity_method";
	public static final String COMMODITY_BUNDLE = "commodity_bundle";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.commodity_detial, container, false);
		((TextView) view.findViewById(R.id.commodity_name)).setText(getArguments().getString(COMMODITY_NAME));
		view.findViewById(R.id.exchange_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString(COMMODITY_DETIAL_ID, getArguments().getString(COMMODITY_DETIAL_ID));
				Intent data = new Intent();
				data.putExtra(COMMODITY_METHOD, SquareActivity.METHOD_SHOW_EXCHANGE);
				data.putExtra(COMMODITY_BUNDLE, bundle);
				data.putExtra("isrefresh", true);
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
			}
		});
		return view;
	}
}
