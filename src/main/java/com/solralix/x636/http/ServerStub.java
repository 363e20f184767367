package com.solralix.x636.http;

import com.solralix.x636.utils.dLog;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds request addresses on Constants.SERVER and reads the server's JSON answers.
 */
public class ServerStub {

	public static String buildURL(Map<String, String> params, String url) {
		StringBuilder sb = new StringBuilder(Constants.SERVER).append(url).append('?');
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append(e.getKey()).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8")).append('&');
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/**
	 * GETs url and returns its answer as JSON, or null when the request fails. Both flags are the
	 * callers' own; every request here is a plain GET.
	 */
	public static JSONObject JSONRequest(String url, boolean needResult, boolean useCache) {
		try (InputStream in = new URL(url).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		} catch (Exception e) {
			dLog.e("ServerStub", url, e);
			return null;
		}
	}
}
