/*
 * Reads the logs service address and app id from system properties and passes query calls on to
 * SearchGridUtil.doOperationInService unchanged.
 */
package com.adventnet.zoho.search.events.util;

import com.adventnet.zoho.search.plugin.LogsPlugin;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.net.HttpURLConnection;

/**
 * The logs service of the settings LOGS_API_URL and LOGS_APP_ID. The query is sent with the
 * program's HTTP helper and the caller reads the answer.
 */
public class LogsPluginImpl implements LogsPlugin {

	@Override
	public String getLogsUrl() {
		// Looked up on every call; nothing is cached here.
		return SearchGridUtil.getSearchSystemProperty("LOGS_API_URL");
	}

	@Override
	public String getLogsAppId() {
		return SearchGridUtil.getSearchSystemProperty("LOGS_APP_ID");
	}

	/**
	 * Called as (logs URL, encoded query parameters, request method).
	 */
	@Override
	public HttpURLConnection getLogsQueryData(String logsURL, String parameterString, String method) throws Exception {
		// The connection is handed back as it is, and reading and disconnecting it are left to the
		// caller.
		return SearchGridUtil.doOperationInService(logsURL, parameterString, method);
	}
}
