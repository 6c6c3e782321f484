/*
 * Starts one Jetty server for the whole test JVM on first use and sends plain HTTP requests to it.
 * start builds the webapp context and opens the connector to learn the port. It then points the
 * model URLs and the services' alternate URLs at that port and records the base URL. request calls
 * start first, so any test can use it without setup.
 */
package com.adventnet.zoho.search;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;

import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import com.adventnet.zoho.search.util.AppResourcesProperties;
import com.adventnet.zoho.search.util.SearchGridUtil;

/**
 * Runs the webapp (src/main/webapp with its web.xml) in Jetty on a free port of localhost, once per
 * test JVM, as mvn jetty:run does, with the sample services' servers (cliq's and docs', their stand-in
 * in the same webapp) and the model servers (their stand-in, ZLABS_*_URL of conf/app.properties) at
 * that port, and sends it requests as the signed-in user that X-ZUID names.
 */
public final class WebAppRunner {

	/**
	 * Null until the server has started, so it also marks whether start has run.
	 */
	private static String baseURL;

	private WebAppRunner() {
	}

	/**
	 * Synchronized so that concurrent first calls start only one server.
	 */
	public static synchronized String start() throws Exception {
		if (baseURL == null) {
			// The sample services' servers (SampleServiceServlet) answer from the tests' data.
			System.setProperty("owning.service.data.dir", "src/test/resources");
			Server server = new Server();
			ServerConnector connector = new ServerConnector(server);
			connector.setHost("localhost");
			server.addConnector(connector);
			WebAppContext context = new WebAppContext("src/main/webapp", "/");
			// Classes are loaded from the test classpath before the webapp's own libraries.
			context.setParentLoaderPriority(true);
			// JSP support, as jetty:run has it.
			context.setAttribute("org.eclipse.jetty.containerInitializers",
					Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
			context.addBean(new ServletContainerInitializersStarter(context), true);
			server.setHandler(context);
			// The connector is opened before the server starts, so its free port is known for the
			// URLs below.
			connector.open();
			String url = "http://localhost:" + connector.getLocalPort();
			// The model servers' URLs of the loaded settings point at this port before anything reads them.
			Field settings = AppResourcesProperties.class.getDeclaredField("properties");
			settings.setAccessible(true);
			for (String model : new String[]{"vectorizer", "reranker", "chunker"}) {
				((Properties) settings.get(null)).setProperty("ZLABS_" + model.toUpperCase() + "_URL", url + "/zlabs/" + model);
			}
			server.start();
			// baseURL is set only after the server has started, so a failed start leaves it null
			// and the next call tries again.
			baseURL = url;
			// cliq's and docs' callbacks and content calls go to their servers here, not to their SERVICE_URL.
			SearchGridUtil.getAlternateURLMap().put("cliq_ALTERNATE_URL", baseURL);
			SearchGridUtil.getAlternateURLMap().put("docs_ALTERNATE_URL", baseURL + "/docs");
		}
		return baseURL;
	}

	/**
	 * Sends a GET (body null) or a form POST to the path and returns the status code, a new line and
	 * the body.
	 */
	public static String request(String zuid, String pathAndQuery, String formBody) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(start() + pathAndQuery).openConnection();
		if (zuid != null) {
			// Without a zuid, no X-ZUID header is sent.
			connection.setRequestProperty("X-ZUID", zuid);
		}
		if (formBody != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(formBody.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = connection.getResponseCode();
		// A status of 400 or above is read from the error stream, which may be null; the check
		// below handles that.
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(body);
			in.close();
		}
		// A reply with status 200 and body {} becomes 200, a line break, then {}.
		return status + "\n" + body.toString(StandardCharsets.UTF_8);
	}
}
