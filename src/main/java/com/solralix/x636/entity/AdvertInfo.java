package com.solralix.x636.entity;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * An advert as the server's advert list gives it. A banner of "0" marks an app advert, any other
 * value a banner advert.
 */
public class AdvertInfo implements Serializable {
	private String id, name, packageName, banner, bannerUrl, iconUrl, androidUrl;

	public AdvertInfo(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		packageName = json.optString("packageName", null);
		banner = json.optString("banner", "0");
		bannerUrl = json.optString("bannerUrl");
		iconUrl = json.optString("iconUrl");
		androidUrl = json.optString("androidUrl");
	}

	public static List<AdvertInfo> getAdvertList(JSONObject json) {
		return StarPoint.list(json, "adverts", AdvertInfo.class);
	}

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getPackageName() {
		return packageName;
	}
	public String getBanner() {
		return banner;
	}
	public String getBannerUrl() {
		return bannerUrl;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public String getAndroidUrl() {
		return androidUrl;
	}

	@Override
	public String toString() {
		return "AdvertInfo " + id + " " + name;
	}
}
