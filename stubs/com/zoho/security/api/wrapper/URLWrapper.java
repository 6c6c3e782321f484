/*
 * Stand-in for the security library's outgoing HTTP helper: the settings made on it are applied to
 * a java.net.HttpURLConnection when it is opened, and the post data, if any, is written to it.
 */
package com.zoho.security.api.wrapper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class URLWrapper {

	private final String url;

	private final Map<String, String> requestProperties = new LinkedHashMap<>();

	private String requestMethod;

	private boolean instanceFollowRedirects = true;

	private boolean doInput = true;

	private int connectTimeout = -1;

	private int readTimeout = -1;

	private byte[] postData;

	public URLWrapper(String url) {
		this.url = url;
	}

	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	public void setRequestProperty(String key, String value) {
		requestProperties.put(key, value);
	}

	public void setInstanceFollowRedirects(boolean instanceFollowRedirects) {
		this.instanceFollowRedirects = instanceFollowRedirects;
	}

	public void setDoInput(boolean doInput) {
		this.doInput = doInput;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public void setPostData(byte[] postData) {
		this.postData = postData;
	}

	public HttpURLConnection openURLConnection() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (requestMethod != null) {
				connection.setRequestMethod(requestMethod);
			}
			connection.setInstanceFollowRedirects(instanceFollowRedirects);
			connection.setDoInput(doInput);
			if (connectTimeout >= 0) {
				connection.setConnectTimeout(connectTimeout);
			}
			if (readTimeout >= 0) {
				connection.setReadTimeout(readTimeout);
			}
			for (Map.Entry<String, String> property : requestProperties.entrySet()) {
				connection.setRequestProperty(property.getKey(), property.getValue());
			}
			if (postData != null) {
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(postData);
				}
			}
			return connection;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
