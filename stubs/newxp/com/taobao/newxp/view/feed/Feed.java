// Stand-in for the Taobao ad SDK (an ad service, not rebuilt here): only what the app calls.
package com.taobao.newxp.view.feed;

/**
 * One feed advert, for the slot it was incubated in.
 */
public class Feed {
	final String slot;

	Feed(String slot) {
		this.slot = slot;
	}

	@Override
	public String toString() {
		return "Feed " + slot;
	}
}
