// Stand-in for the Taobao ad SDK (an ad service, not rebuilt here): only what the app calls.
package com.taobao.newxp.view.feed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.taobao.newxp.controller.ExchangeDataService;

/**
 * Makes a plain view that names the feed.
 */
public class FeedViewFactory {
	public static Context context;
	private static ExchangeDataService.ClickErrorListener clickErrorListener;

	public static void setmClickErrorListener(ExchangeDataService.ClickErrorListener listener) {
		clickErrorListener = listener;
	}

	public static View getFeedView(Activity activity, Feed feed) {
		TextView view = new TextView(activity);
		view.setPadding(24, 24, 24, 24);
		view.setText(feed.toString());
		return view;
	}
}
