/*
 * Builds a plain-text message, a title line then one line per executor, wraps it in JSON and posts
 * it through SearchGridUtil.doOperationInService. Alerts and reports differ only in the title.
 * Once the connection is open it is disconnected whether the post succeeds or fails, and a status
 * outside 200-299 becomes an exception.
 */
package com.adventnet.zoho.search.cliq;

import com.adventnet.zoho.search.core.thread.ThreadAlertInfo;
import com.adventnet.zoho.search.plugin.CliqMessagePlugin;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Posts the thread-pool alerts and usage reports of ExecutorsManager (lists of ThreadAlertInfo) as
 * one message, {"text": ...}, to the chat channel whose address is the setting CLIQ_MESSAGE_URL.
 * A failed post throws, and the callers log it.
 */
public class CliqMessagePluginImpl implements CliqMessagePlugin {

	private static final Logger LOGGER = Logger.getLogger(CliqMessagePluginImpl.class.getName());

	@Override
	public void alertMessage(ArrayList payload) throws Exception {
		sendMessage("Thread pool usage alert", payload);
	}

	@Override
	public void reportMessage(ArrayList payload) throws Exception {
		sendMessage("Thread pool usage report", payload);
	}

	/**
	 * An empty payload still sends a message holding only the title.
	 */
	private void sendMessage(String title, ArrayList payload) throws Exception {
		StringBuilder text = new StringBuilder(title);
		for (Object info : payload) {
			// Each element must be a ThreadAlertInfo; any other type throws ClassCastException
			// before anything is posted.
			ThreadAlertInfo alertInfo = (ThreadAlertInfo) info;
			// Each executor takes one line: level, executor name, class name in parentheses, IP,
			// current and maximum pool size, and active thread count.
			text.append("\n").append(alertInfo.getLevel()).append(" usage: ").append(alertInfo.getExecutorsName())
				.append(" (").append(alertInfo.getClassName()).append(") on ").append(alertInfo.getIp())
				.append(", pool size ").append(alertInfo.getCurrentPoolSize()).append(" of ").append(alertInfo.getMaxPoolSize())
				.append(" core threads, ").append(alertInfo.getActiveThreadCount()).append(" active");
		}
		JSONObject message = new JSONObject();
		message.put("text", text.toString());
		Map<String, String> requestHeaders = new HashMap<String, String>();
		requestHeaders.put("Content-Type", "application/json");
		String messageURL = SearchGridUtil.getSearchSystemProperty("CLIQ_MESSAGE_URL");
		// The JSON text is the request body, with an empty parameter string, and the Content-Type
		// header marks it as JSON.
		HttpURLConnection connection = SearchGridUtil.doOperationInService(messageURL, "", "POST", null, null, false, requestHeaders, message.toString());
		try {
			int responseCode = connection.getResponseCode();
			// Integer division by 100 gives 2 for any status from 200 to 299, so 204 passes, while
			// 302 or 500 throws.
			if (responseCode / 100 != 2) {
				throw new Exception("Chat service " + messageURL + " answered " + responseCode);
			}
			// Logged only after a 2xx answer, with the title, the number of executors and the
			// address posted to.
			LOGGER.log(Level.INFO, "{0} of {1} executors sent to {2}", new Object[]{title, payload.size(), messageURL});
		} finally {
			// Also runs when the status check above throws, so the connection is released on both
			// paths.
			connection.disconnect();
		}
	}
}
