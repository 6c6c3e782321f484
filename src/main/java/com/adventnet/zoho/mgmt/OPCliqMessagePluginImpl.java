package com.adventnet.zoho.mgmt;

import com.adventnet.zoho.search.cliq.CliqMessagePluginImpl;

/**
 * The on-premises edition's alert plugin: its server posts the alerts and reports to the chat
 * channel of its own setting CLIQ_MESSAGE_URL, as the default plugin does.
 */
public class OPCliqMessagePluginImpl extends CliqMessagePluginImpl {
}
