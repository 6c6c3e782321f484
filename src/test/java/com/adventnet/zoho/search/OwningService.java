package com.adventnet.zoho.search;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import com.adventnet.zoho.search.util.SearchGridUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plays the owning service's API (/sgawebapi) that the search grid asks whether a store is of the
 * service, the user may search or trash it, it is public, or documents are the user's: a JDK HTTP
 * server on a free port of localhost answering {"valid":true} under /yes and {"valid":false} under
 * /no; to validate_results under /yes it also names the ids of each index's results, as the grid
 * compares them. A test sends a store's callbacks there by the store's alternate service URL.
 */
public final class OwningService {

	private static String baseURL;

	private OwningService() {
	}

	public static synchronized void pointStore(String storeName, boolean valid) throws Exception {
		WebAppRunner.start();
		if (baseURL == null) {
			HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
			server.createContext("/yes/sgawebapi", exchange -> answer(exchange, true));
			server.createContext("/no/sgawebapi", exchange -> answer(exchange, false));
			server.start();
			baseURL = "http://localhost:" + server.getAddress().getPort();
		}
		SearchGridUtil.getStorenameVsServiceURLMap().put(storeName, baseURL + (valid ? "/yes" : "/no"));
	}

	private static void answer(HttpExchange exchange, boolean valid) throws IOException {
		JSONObject answer = new JSONObject().put("valid", valid);
		for (String param : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			if (valid && param.startsWith("results=")) {
				JSONObject results = new JSONObject(URLDecoder.decode(param.substring(8), StandardCharsets.UTF_8));
				for (String index : results.keySet()) {
					JSONArray ids = new JSONArray();
					addValues(results.get(index), ids);
					answer.put(index, ids.length() == 1 ? ids.get(0) : ids);
				}
			}
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void addValues(Object value, JSONArray values) {
		if (value instanceof JSONArray) {
			for (Object item : (JSONArray) value) {
				addValues(item, values);
			}
		} else if (value instanceof JSONObject) {
			for (String key : ((JSONObject) value).keySet()) {
				addValues(((JSONObject) value).get(key), values);
			}
		} else {
			values.put(value);
		}
	}
}
