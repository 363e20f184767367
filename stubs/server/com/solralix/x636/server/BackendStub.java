// Stand-in for the app's backend server, which can't be had here: a small HTTP server over the
// data in stubs/server/backend.json, serving each request the app makes.
package com.solralix.x636.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Serves the app's requests from data, which a caller may change while it runs. Pages hold
 * PAGE_SIZE points. Installed-app uploads, ad reports (per "id:code"), follows and applications
 * are recorded, and each answer says what was recorded. Any picture path gets one small PNG.
 */
public class BackendStub {
	public static final int PAGE_SIZE = 30;
	public final JSONObject data;
	public final Map<String, Integer> reports = new ConcurrentHashMap<String, Integer>();
	public final JSONArray installedUploads = new JSONArray();
	public final JSONArray follows = new JSONArray();
	public final JSONArray applications = new JSONArray();
	private final HttpServer server;
	private final byte[] picture;

	public BackendStub() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/backend.json")), StandardCharsets.UTF_8));
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(new java.awt.Color(0x78909C));
		g.fillRect(0, 0, 8, 8);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		picture = png.toByteArray();
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			Map<String, String> query = new HashMap<String, String>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			byte[] body;
			if (path.startsWith("picture/")) {
				body = picture;
			} else {
				Object answer = answer(path, query);
				if (answer == null) {
					exchange.sendResponseHeaders(404, -1);
					return;
				}
				body = answer.toString().replace("$SERVER\\/", url()).getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	private synchronized JSONObject answer(String path, Map<String, String> query) throws Exception {
		switch (path) {
			case "init":
				return data.getJSONObject("init");
			case "square":
				return new JSONObject().put("tabs", data.getJSONArray("tabs"));
			case "timeline":
				return page(data.getJSONArray("points"), "tagtype", query.get("tagtype"), null, query.get("page"));
			case "ftang":
				return page(data.getJSONArray("ftang"), null, null, query.get("lastid"), query.get("page"));
			case "follow":
				follows.put(query.get("star"));
				return new JSONObject().put("msg", "已关注" + query.get("star") + "，共 " + follows.length() + " 次");
			case "apply":
				applications.put(query.get("guid"));
				return new JSONObject().put("msg", "已申请，第 " + applications.length() + " 份申请");
			case "advert":
				return new JSONObject().put("adverts", query.get("appid") == null ? new JSONArray() : data.getJSONArray("adverts"));
			case "advert/installed":
				installedUploads.put(query.get("advertIds"));
				return new JSONObject().put("recorded", query.get("advertIds"));
			case "advert/report":
				JSONObject counts = new JSONObject();
				for (String id : query.get("ids").split(",")) {
					String key = id + ":" + query.get("code");
					reports.merge(key, 1, Integer::sum);
					counts.put(key, reports.get(key));
				}
				return counts;
			case "user":
				String guid = query.containsKey("guid") ? query.get("guid") : data.getString("me");
				return find(data.getJSONArray("users"), guid);
			case "find":
				return new JSONObject().put("commodities", data.getJSONArray("commodities"));
			case "news":
				return data.getJSONObject("news");
			default:
				return null;
		}
	}

	/**
	 * The points whose field equals value (all when field is null), after the one with id lastId
	 * (from the start when it is absent or "0"), page number page of them.
	 */
	private JSONObject page(JSONArray all, String field, String value, String lastId, String page) throws Exception {
		JSONArray points = new JSONArray();
		boolean after = lastId == null || lastId.equals("0");
		for (int i = 0; i < all.length(); i++) {
			JSONObject point = all.getJSONObject(i);
			if (after && (field == null || point.optString(field).equals(value))) {
				points.put(point);
			}
			after |= point.optString("id").equals(lastId);
		}
		int from = Integer.parseInt(page == null ? "0" : page) * PAGE_SIZE;
		JSONArray out = new JSONArray();
		for (int i = from; i < Math.min(points.length(), from + PAGE_SIZE); i++) {
			out.put(points.get(i));
		}
		return new JSONObject().put("points", out);
	}

	private JSONObject find(JSONArray users, String id) throws Exception {
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("id").equals(id)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}
}
