package com.solralix.x636.entity;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A stored picture: its media id and its renditions by size key, such as "300-150".
 */
public class XFile implements Serializable {
	private String mid;
	private HashMap<String, RPicture> mediaInfoHashMap = new HashMap<String, RPicture>();

	public XFile(JSONObject json) {
		mid = json.optString("mid");
		JSONObject sizes = json.optJSONObject("sizes");
		if (sizes != null) {
			Iterator<String> keys = sizes.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				mediaInfoHashMap.put(key, new RPicture(sizes.optJSONObject(key)));
			}
		}
	}

	public String getMid() {
		return mid;
	}
	public HashMap<String, RPicture> getMediaInfoHashMap() {
		return mediaInfoHashMap;
	}
	public RPicture getRPicture(String key) {
		return mediaInfoHashMap.get(key);
	}
}
