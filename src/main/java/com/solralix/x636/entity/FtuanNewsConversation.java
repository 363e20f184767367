package com.solralix.x636.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A fan group conversation and how many of its messages are unread.
 */
public class FtuanNewsConversation implements Serializable {
	private String name;
	private int unreadCount;

	public FtuanNewsConversation(JSONObject json) {
		name = json.optString("name");
		unreadCount = json.optInt("unreadCount");
	}

	public String getName() {
		return name;
	}
	public int getUnreadCount() {
		return unreadCount;
	}
}
