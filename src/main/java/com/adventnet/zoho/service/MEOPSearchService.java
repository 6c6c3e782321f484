/*
 * Search service that, when started, subscribes a new instance to the "startupNotification"
 * message. When that message arrives it runs the inherited handling, then replaces several global
 * search settings with values for this setup.
 */
package com.adventnet.zoho.service;

import com.adventnet.mfw.message.MessageListener;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.mfw.service.Service;
import com.adventnet.zoho.search.migration.IndexMigrationConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.SearchService;
import com.adventnet.zoho.util.OPSearchUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MEOPSearchService extends SearchService implements Service, MessageListener
{
	private static final Logger LOGGER = Logger.getLogger(MEOPSearchService.class.getName());

	@Override
	public void onMessage(Object object)
	{
		// The base handling runs first, so the static values set below take effect over any set
		// during it.
		super.onMessage(object);
		OPSearchUtil.checkAndAddJob();
		SearchGridConstants.crawlTime = 30000;
		SearchGridUtil.storeTypeCheckEnabled = false;
		IndexMigrationConstants.maxMergeIndexSize = 5;  //for meop, taking small value
	}

	@Override
	public void start() throws Exception
	{
		LOGGER.log(Level.INFO, "starting startup listener");
		// A fresh instance, not this one, is registered as the listener that receives the
		// notification.
		Messenger.subscribe("startupNotification", new MEOPSearchService(), true, null);
	}
}
