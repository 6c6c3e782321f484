/*
 * Runs the search service's startup in two phases through the framework's Service and
 * MessageListener hooks. create loads plugins and index and audit-log configuration, runs each
 * initializer plugin's preInit, then loads dictionary properties and the executor and timer
 * definitions from XML. start only subscribes to the startupNotification topic, and the remaining
 * setup happens in onMessage when that notification arrives. stop and destroy do nothing.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.collaboration.Collaboration;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.mfw.message.MessageListener;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.DataObject;
import com.adventnet.zoho.search.analytics.LogsQKafkaHandler;
import com.adventnet.zoho.search.analytics.MQKafkaHandler;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.core.thread.ExecutorsXMLLoader;
import com.adventnet.zoho.search.core.thread.TimerXMLLoader;
import com.adventnet.zoho.search.plugin.InitializerPlugin;
import com.adventnet.zoho.search.plugin.PluginProvider;
import com.adventnet.zoho.search.synonym.service.ServiceDictionaryUtil;
import com.zoho.conf.Configuration;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchService implements Service, MessageListener {
	private static final Logger LOGGER = Logger.getLogger(SearchService.class.getName());

	@Override
	public void create(DataObject dc) throws Exception {
		LOGGER.log(Level.INFO, "Before loadConfig");
		PluginProvider.init();
		IndexConfigManager.loadConfig();
		AuditLogParamsConfigManager.loadAuditLogConfig();
		List<InitializerPlugin> initializerPluginList =PluginProvider.getInitializerPlugin();
		// The preInit hooks run in list order, after plugins and the index and audit-log
		// configuration are loaded and before the dictionary, executor and timer data.
		for( InitializerPlugin initializerPlugin : initializerPluginList) {
			initializerPlugin.preInit();
		}
		ServiceDictionaryUtil.loadProperties();
		ExecutorsXMLLoader.loadExecutorsDataFromXML();
		TimerXMLLoader.loadTimerDataFromXML();
		LOGGER.log(Level.INFO, "After loadConfig");
	}

	@Override
	public void start() throws Exception {
		LOGGER.log(Level.INFO, "starting startup listener");
		// A fresh SearchService instance receives the notification; the class keeps no instance
		// state, so it behaves the same as this one.
		Messenger.subscribe("startupNotification", new SearchService(), true, null);
	}

	@Override
	public void destroy() {
	}

	@Override
	public void stop() {
	}

	public void onMessage(Object o) {
		try {
			String message = o.toString();
			String dataSpace = "searchdb";
			Collaboration c = (Collaboration) BeanUtil.lookup("CollaborationBean");
			String gridType = AppResourcesProperties.getProperty("GRID_TYPE");
			LOGGER.log(Level.INFO, " In SearchService, gridType = {0}", gridType);
			// Grid types containing gac in any letter case stop here, before the dataspace check
			// and initComponents, so those servers skip all component setup.
			if (gridType != null && gridType.toLowerCase().contains("gac")) {
				LOGGER.log(Level.INFO, "In SearchService, server started for GAC grid");
				return;
			}
			// Only a message whose text contains start.type=cold reserves the searchdb dataspace,
			// and only if it does not exist yet; any other start goes straight to initComponents.
			// Exceptions are logged, not rethrown, so a failed startup never reaches the
			// messenger.
			if (message.contains("start.type=cold")) {
				LOGGER.log(Level.INFO, "In SearchService, server cold start case (inside start.type=cold) ");
				LOGGER.log(Level.INFO, " In SearchService, reserving dataspace {0}", dataSpace);
				if (!c.dataSpaceExists(dataSpace)) {
					c.reserveDataSpace(dataSpace);
				}
			}
			initComponents();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while initating timer task", e);
		}
	}

	protected void initComponents() throws Exception {
        // Redis lock cleanup and the field config sync run even in read-only mode; everything
        // below is skipped when isReadOnlyMode is set.
        SearchGridUtil.cleanupRedisLocks();
        SearchGridUtil.syncFieldConfigCacheToRedis();
		if (!SearchGridUtil.isReadOnlyMode) {
			LOGGER.log(Level.INFO, "starting separate crawled timer task");
			SearchGridUtil.loadSGConfData();
			SearchGridUtil.cleanUpTmpDirectory();
			// The Kafka handlers start only on data-collection servers, and the LogsQ handler only
			// where its own check also passes.
			if (SearchGridUtil.dataCollectionSearchService) {
				MQKafkaHandler.initKafka();
				if(LogsQKafkaHandler.isLogsQEnabledDC())
					LogsQKafkaHandler.initKafka();
			}
			LOGGER.log(Level.INFO, "separate crawled timer task started successfully");
			// The default task-engine jobs are registered once: their SearchGridJobs rows stay.
			SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
			if (sgMgmtBean.getThreadPoolName("processChanges") == null) {
				sgMgmtBean.populateDefaultJobs(SearchGridConstants.ZOHO_SEARCH_SEARCHPOOL);
			}

			boolean isOCRServer = Configuration.getBoolean("search.ocr.server", "false");
			if (isOCRServer) {
				try {
					OCRUtil.initOCRConsumer();
					LOGGER.log(Level.INFO, "OCR threads  initialized successfully");
				} catch (Exception e) {
					// A failure here is logged and swallowed, so initComponents still completes
					// normally.
					LOGGER.log(Level.SEVERE, "Exception while initing OCR threads");
				}
			}

		}
	}
}
