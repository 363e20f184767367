package com.solralix.x636.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The size of one stored rendition of a picture.
 */
public class RPicture implements Serializable {
	private int width, height;

	public RPicture(JSONObject json) {
		width = json.optInt("width");
		height = json.optInt("height");
	}

	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
}
