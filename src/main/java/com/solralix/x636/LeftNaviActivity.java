package com.solralix.x636;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.solralix.x636.utils.dLog;

/**
 * The base of the main screen: its layout, its navigation entries and its handler.
 */
public class LeftNaviActivity extends FragmentActivity {
	protected Handler handler = new Handler();
	protected String[] menus;

	protected void initNaviView() {
		setContentView(R.layout.square_main);
		menus = getResources().getStringArray(R.array.navi_menus);
	}

	/**
	 * No analytics service exists here, so a resume is only logged.
	 */
	protected void resetAnalyticsOnResume() {
		dLog.i("analytics", "resume " + getClass().getSimpleName());
	}

	/**
	 * The navigation has no bubble of its own to refresh, so the total unread count is only
	 * logged.
	 */
	protected void setupBubble() {
		int total = 0;
		for (Integer count : SolraLixDragonApp.unreadNewsCount.values()) {
			total += count;
		}
		dLog.i("bubble", "unread " + total);
	}
}
