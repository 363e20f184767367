// Stand-in for the Taobao ad SDK (an ad service, not rebuilt here): only what the app calls.
package com.taobao.newxp.view.feed;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Slots are added with addMaterial and become incubated with incubate(); getProduct gives a Feed
 * for an incubated slot and null for any other.
 */
public class FeedsManager {
	private final Set<String> materials = new HashSet<String>();
	private final Set<String> incubated = new HashSet<String>();
	private IncubatedListener listener;

	public interface IncubatedListener {
		void onComplete(int status, String slot);
		void onClick();
	}

	public FeedsManager(Context context) {
	}

	public void setIncubatedListener(IncubatedListener listener) {
		this.listener = listener;
	}

	public void addMaterial(String slot) {
		materials.add(slot);
	}

	public void incubate() {
		for (String slot : materials) {
			incubated.add(slot);
			if (listener != null) {
				listener.onComplete(0, slot);
			}
		}
	}

	public Feed getProduct(String slot) {
		return incubated.contains(slot) ? new Feed(slot) : null;
	}
}
