package com.solralix.x636;

import android.app.Application;
import android.provider.Settings;

import com.solralix.request.impl.InitRequest;
import com.solralix.x636.entity.AdvertInfo;
import com.solralix.x636.entity.UserInfo;
import com.solralix.x636.http.AsyncTask;
import com.solralix.x636.http.Constants;
import com.solralix.x636.http.ServerStub;
import com.solralix.x636.utils.AdSort;
import com.taobao.newxp.view.feed.Feed;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's shared state: the user, the device, the unread counts and the loaded ads.
 */
public class SolraLixDragonApp extends Application {
	public static SolraLixDragonApp app;
	public static UserInfo user = new UserInfo(new JSONObject());
	public static String imei;
	public static int screenwidth;
	public static Map<String, Integer> unreadNewsCount = new HashMap<String, Integer>();
	/** Index 0 the adverts, index 1 the feeds when there are any. */
	public static List<List<?>> mTotalAds = new ArrayList<List<?>>();
	public static List<String> mAdsTypeList = new ArrayList<String>();
	public static int adIndex_starTrip, adIndex_content, adIndex_picture;
	public static List<AdvertInfo> bannerAds = new ArrayList<AdvertInfo>();
	public static List<AdvertInfo> appAds = new ArrayList<AdvertInfo>();
	public static List<Feed> feeds = new ArrayList<Feed>();

	public interface InitCallback {
		void callback();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		screenwidth = getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Runs the init request in the background, then cb on the main thread.
	 */
	public static void initRequest(final InitCallback cb) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				InitRequest.request();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				cb.callback();
			}
		}.executeA();
	}

	/**
	 * Loads this device's user from the server into user.
	 */
	public static void startInitAboutUserInfos() {
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				HashMap<String, String> paras = new HashMap<String, String>();
				paras.put("device", imei);
				return ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.USER_URL), true, false);
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				if (json != null) {
					user = new UserInfo(json);
				}
			}
		}.executeA();
	}

	/**
	 * Splits mTotalAds into banner adverts, app adverts (banner "0") and feeds.
	 */
	@SuppressWarnings("unchecked")
	public static void splitAds() {
		bannerAds = new ArrayList<AdvertInfo>();
		appAds = new ArrayList<AdvertInfo>();
		feeds = new ArrayList<Feed>();
		for (AdvertInfo ad : (List<AdvertInfo>) mTotalAds.get(0)) {
			if ("0".equals(ad.getBanner())) {
				appAds.add(ad);
			} else {
				bannerAds.add(ad);
			}
		}
		if (mTotalAds.size() > 1) {
			feeds.addAll((List<Feed>) mTotalAds.get(1));
		}
	}

	/**
	 * The ad for the kind at mAdsTypeList index: the next banner advert in turn, a list of at most
	 * four app adverts, or the feeds; an empty list when there is no ad of that kind.
	 */
	public static Object showAd(int index) {
		String kind = mAdsTypeList.get(index);
		if (AdSort.BANNER.equals(kind)) {
			return bannerAds.isEmpty() ? bannerAds : bannerAds.get(adIndex_starTrip++ % bannerAds.size());
		}
		if (AdSort.APP.equals(kind)) {
			return new ArrayList<AdvertInfo>(appAds.subList(0, Math.min(4, appAds.size())));
		}
		return feeds;
	}
}
