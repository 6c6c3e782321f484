/*
 * Each test starts a local HTTP server that plays a remote service, runs the real caller once, and
 * then checks the requests that the server recorded. `serve` reads the URL from a setting and
 * binds `localhost` on that URL's port. It answers every request to that URL's path with a fixed
 * status and body, and appends a text record of each request to a list that the caller supplies.
 * The server's handler thread writes to that list and the test thread reads it, so each test
 * passes a `CopyOnWriteArrayList`. Each server is stopped in `finally`, so the port is free for
 * the next server or the next test.
 */
package com.adventnet.zoho.search.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.adventnet.zoho.search.WebAppRunner;
import com.adventnet.zoho.search.core.thread.ExecutorsManager;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.scheduler.MigrationAccountsLoaderScheduler;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.sun.net.httpserver.HttpServer;

/**
 * The alert and logs plug-ins of conf/plugins.xml through their callers: the thread-pool alert of
 * ExecutorsManager (as ThreadPoolExecutorsTimerTask runs it) and the logs queries of the migration
 * accounts loader's job. The chat and logs services are played by a server of this test on the
 * address of their settings (CLIQ_MESSAGE_URL, LOGS_API_URL).
 */
class AlertAndLogsPluginsTest {

	@BeforeAll
	static void startWebApp() throws Exception {
		// Runs once before any test reads a setting or calls a manager that these tests depend on.
		WebAppRunner.start();
	}

	/**
	 * Answers the requests to the address of the setting with the status and answer, and keeps each
	 * one as "METHOD decoded-query body".
	 */
	private static HttpServer serve(String setting, int status, String answer, List<String> received) throws Exception {
		// Only the port and path of the configured URL are used; the server always binds
		// `localhost`, whatever host the setting names.
		URL url = new URL(SearchGridUtil.getSearchSystemProperty(setting));
		// A backlog of 0 makes the JDK use its system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
		// The context matches the setting's path as a prefix, so requests with any query string on
		// that path reach this handler.
		server.createContext(url.getPath(), exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			// A POST with no query is recorded as "POST", an empty query and then the body, with
			// two spaces between "POST" and the body; the alert test relies on that prefix.
			received.add(exchange.getRequestMethod() + " " + (query == null ? "" : URLDecoder.decode(query, StandardCharsets.UTF_8)) + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			// The length is sent before writing so that the response is not chunked; for "{}" it
			// is 2.
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			// Closing the exchange ends the response, and the caller's read of the response
			// completes only after that.
			exchange.close();
		});
		server.start();
		return server;
	}

	@Test
	void lowUsageAlertIsPostedToTheChatAndAFailedPostReachesTheTimer() throws Exception {
		// The handler runs on the server's thread, so the list must be safe to append to from
		// another thread.
		List<String> received = new CopyOnWriteArrayList<>();
		// An idle pool (no threads) is below the low-usage share of its core threads.
		ExecutorsManager.subscribe("DBComparisonUtil").setLastAlertSentTime(1L);
		HttpServer chat = serve("CLIQ_MESSAGE_URL", 200, "{}", received);
		try {
			ExecutorsManager.threadAlertingMechanism();
		} finally {
			chat.stop(0);
		}
		assertEquals(1, received.size());
		// Removing "POST" and the two spaces of the empty query leaves the JSON body that was
		// posted, and its "text" is read.
		String text = new JSONObject(received.get(0).substring("POST  ".length())).getString("text");
		assertTrue(text.startsWith("Thread pool usage alert\n"), text);
		assertTrue(text.contains("LOW usage: DBComparisonUtil (com.adventnet.zoho.search.util.DBComparisonUtil) on " + SearchGridUtil.localIP
				+ ", pool size 0 of 2 core threads, 0 active"), text);

		ExecutorsManager.subscribe("DBComparisonUtil").setLastAlertSentTime(1L);
		// The first server is already stopped, so nothing listens on the port and the POST fails
		// with `ConnectException`, which `threadAlertingMechanism` lets through to the caller.
		assertThrows(ConnectException.class, ExecutorsManager::threadAlertingMechanism);
		// A new server on the same port answers 500, so the post reaches a listener but is
		// refused.
		chat = serve("CLIQ_MESSAGE_URL", 500, "{}", received);
		try {
			ExecutorsManager.subscribe("DBComparisonUtil").setLastAlertSentTime(1L);
			Exception refused = assertThrows(Exception.class, ExecutorsManager::threadAlertingMechanism);
			assertTrue(refused.getMessage().endsWith(" answered 500"), refused.getMessage());
		} finally {
			chat.stop(0);
		}
	}

	@Test
	void migrationLoaderSendsItsLogsQueriesOnItsRunDay() throws Exception {
		String runDay = "migration-accounts-loader-scheduler-run-day";
		String before = SearchMigrationUtil.getConfValue(runDay, "");
		// The run day becomes today's weekday in lowercase, for example "monday", so the job's day
		// check passes whenever the test runs; the earlier value is restored in `finally`.
		SearchMigrationUtil.updateConfValue(runDay, LocalDate.now().getDayOfWeek().toString().toLowerCase());
		List<String> received = new CopyOnWriteArrayList<>();
		// An empty "tableValues" gives the job no rows, so it only sends its queries.
		HttpServer logs = serve("LOGS_API_URL", 200, "{\"tableValues\":[]}", received);
		try {
			new MigrationAccountsLoaderScheduler().execute(1L);
		} finally {
			logs.stop(0);
			SearchMigrationUtil.updateConfValue(runDay, before);
		}
		assertEquals(2, received.size());
		for (String request : received) {
			// After decoding, each query starts with "&", so every parameter, including the first,
			// is checked with its leading separator.
			assertTrue(request.startsWith("GET &") && request.contains("&appid=searchgrid") && request.contains("&service=dfs")
					&& request.contains("&query=logtype=\"dfsindex\" ") && request.contains("&range=1-10"), request);
		}
	}
}
