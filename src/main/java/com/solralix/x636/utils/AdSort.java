package com.solralix.x636.utils;

import com.solralix.x636.SolraLixDragonApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad kinds, in the order the timeline's ad rows take them.
 */
public class AdSort {
	public static final String BANNER = "banner";
	public static final String APP = "app";
	public static final String FEED = "feed";
	public static List<String> typeList = new ArrayList<String>();

	/**
	 * Lists, in a new typeList, each kind that splitAds left at least one ad of.
	 */
	public static void adSort() {
		typeList = new ArrayList<String>();
		if (SolraLixDragonApp.bannerAds.size() > 0) {
			typeList.add(BANNER);
		}
		if (SolraLixDragonApp.appAds.size() > 0) {
			typeList.add(APP);
		}
		if (SolraLixDragonApp.feeds.size() > 0) {
			typeList.add(FEED);
		}
	}
}
