package com.solralix.x636.entity;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * The square page: its timeline holds the tabs, a list the caller may remove from.
 */
public class Page implements Serializable {
	private Timeline timeline = new Timeline();

	public Page(JSONObject json) {
		timeline.tabs = StarPoint.list(json, "tabs", WebTab.class);
	}

	public Timeline getTimeline() {
		return timeline;
	}

	public static class Timeline implements Serializable {
		private List<WebTab> tabs;

		public List<WebTab> getTabs() {
			return tabs;
		}
	}
}
