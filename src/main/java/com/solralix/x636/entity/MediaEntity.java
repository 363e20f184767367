package com.solralix.x636.entity;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A video: the pictures stored for it, the first of which is its thumbnail.
 */
public class MediaEntity implements Serializable {
	private List<XFile> mediaDetails;

	public MediaEntity(JSONObject json) {
		mediaDetails = StarPoint.list(json, "mediaDetails", XFile.class);
	}

	public List<XFile> getMediaDetails() {
		return mediaDetails;
	}
}
