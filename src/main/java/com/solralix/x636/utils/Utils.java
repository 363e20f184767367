/*
 * Converts dp to pixels with rounding: 10dp at density 1.5 gives 15.
 */
package com.solralix.x636.utils;

import com.solralix.x636.SolraLixDragonApp;

public class Utils {
	public static int dp2px(float dp) {
		return (int) (dp * SolraLixDragonApp.app.getResources().getDisplayMetrics().density + 0.5f);
	}
}
