package com.solralix.x636.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One tab of the square page. tagtype 9 names the fan hall, 20 the fan group; the others list
 * star points.
 */
public class WebTab implements Serializable {
	private int tagtype;
	private String showName;

	public WebTab(JSONObject json) {
		tagtype = json.optInt("tagtype");
		showName = json.optString("showName");
	}

	public int getTagtype() {
		return tagtype;
	}
	public String getShowName() {
		return showName;
	}
}
