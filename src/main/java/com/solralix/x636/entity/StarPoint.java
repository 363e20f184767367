package com.solralix.x636.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One star point of a timeline. spDate is a millisecond time as a decimal string; showType picks
 * the row it is shown in.
 */
public class StarPoint implements Serializable {
	private String title, spDate;
	private int showType, commentCount, upCount, lastSupportCount;
	private ArrayList<XFile> photos;
	private ArrayList<MediaEntity> videos;
	private ArrayList<UserInfo> lastSupportUsers;

	public StarPoint(JSONObject json) {
		title = json.optString("title");
		spDate = json.optString("spDate");
		showType = json.optInt("showType");
		commentCount = json.optInt("commentCount");
		upCount = json.optInt("upCount");
		lastSupportCount = json.optInt("lastSupportCount");
		photos = list(json, "photos", XFile.class);
		videos = list(json, "videos", MediaEntity.class);
		lastSupportUsers = list(json, "lastSupportUsers", UserInfo.class);
	}

	/**
	 * Reads the array under key into beans built by their JSONObject constructor; a missing key
	 * gives an empty list.
	 */
	public static <T> ArrayList<T> list(JSONObject json, String key, Class<T> type) {
		ArrayList<T> list = new ArrayList<T>();
		JSONArray array = json.optJSONArray(key);
		try {
			for (int i = 0; array != null && i < array.length(); i++) {
				list.add(type.getConstructor(JSONObject.class).newInstance(array.optJSONObject(i)));
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(key, e);
		}
		return list;
	}

	public String getTitle() {
		return title;
	}
	public String getSpDate() {
		return spDate;
	}
	public int getShowType() {
		return showType;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public int getUpCount() {
		return upCount;
	}
	public int getLastSupportCount() {
		return lastSupportCount;
	}
	public ArrayList<XFile> getPhotos() {
		return photos;
	}
	public ArrayList<MediaEntity> getVideos() {
		return videos;
	}
	public ArrayList<UserInfo> getLastSupportUsers() {
		return lastSupportUsers;
	}
}
