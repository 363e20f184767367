package com.solralix.x636.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A user as the server gives it. hasRegist is 0 for a visitor who has not registered.
 */
public class UserInfo implements Serializable {
	private String id, name, headimage;
	private int hasRegist;
	private boolean loved;

	public UserInfo(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		headimage = json.optString("headimage");
		hasRegist = json.optInt("hasRegist");
	}

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getHeadimage() {
		return headimage;
	}
	public int getHasRegist() {
		return hasRegist;
	}
	public void setLoved(boolean loved) {
		this.loved = loved;
	}
}
