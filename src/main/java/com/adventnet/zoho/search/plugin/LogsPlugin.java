/*
 * Supplies a URL and an app id string, and returns an HttpURLConnection built from arguments plus
 * a content type.
 */
package com.adventnet.zoho.search.plugin;

import java.net.HttpURLConnection;

public interface LogsPlugin {
    
        String getLogsUrl();
        String getLogsAppId();
        HttpURLConnection getLogsQueryData(String appId, String urlString, String contentType) throws Exception;
}
