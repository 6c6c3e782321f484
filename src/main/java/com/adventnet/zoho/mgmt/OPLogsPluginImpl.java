package com.adventnet.zoho.mgmt;

import com.adventnet.zoho.search.events.util.LogsPluginImpl;

/**
 * The on-premises edition's logs plugin: its server queries the logs service of its own settings
 * LOGS_API_URL and LOGS_APP_ID, as the default plugin does.
 */
public class OPLogsPluginImpl extends LogsPluginImpl {
}
