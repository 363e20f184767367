package com.solralix.x636.http;

/**
 * The server's address and the path of each request. SERVER is a setting: it can be pointed at
 * another server before the first request.
 */
public class Constants {
	public static String SERVER = "http://localhost:8636/";
	public static final String PID = "636";
	public static final String STARNAME = "星辰";
	public static final String INIT_URL = "init";
	public static final String SQUARE_URL = "square";
	public static final String TIMELINE_URL = "timeline";
	public static final String FTANG_URL = "ftang";
	public static final String FOLLOW_URL = "follow";
	public static final String APPLY_URL = "apply";
	public static final String ADVERT_URL = "advert";
	public static final String UPLOAD_ISTALLAPP_URL = "advert/installed";
	public static final String AD_REPORT_URL = "advert/report";
	public static final String USER_URL = "user";
	public static final String FIND_URL = "find";
	public static final String NEWS_URL = "news";
	public static final String PICTURE_URL = "picture/";
}
