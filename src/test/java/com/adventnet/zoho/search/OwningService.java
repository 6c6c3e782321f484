package com.adventnet.zoho.search;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.adventnet.zoho.search.util.SearchGridUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Plays the owning service's API (/sgawebapi) that the search grid asks whether a store is of the
 * service, the user may search or trash it, it is public, or documents are the user's: a JDK HTTP
 * server on a free port of localhost answering {"valid":true} under /yes and {"valid":false} under
 * /no. A test sends a store's callbacks there by the store's alternate service URL.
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
		exchange.getRequestBody().readAllBytes();
		byte[] body = ("{\"valid\":" + valid + "}").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
