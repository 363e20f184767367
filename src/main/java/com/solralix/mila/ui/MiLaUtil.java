package com.solralix.mila.ui;

import com.solralix.x636.http.Constants;

public class MiLaUtil {

	/**
	 * The server's address of picture mid at w by h, in the given mode, quality and format.
	 */
	public static String getPictureUrl(long mid, int w, int h, int mode, int quality, String format) {
		return Constants.SERVER + Constants.PICTURE_URL + mid + "_" + w + "x" + h + "_" + mode + "_" + quality + "." + format;
	}
}
