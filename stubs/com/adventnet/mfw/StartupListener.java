/*
 * Stand-in for the application framework's start of the search service, run when the webapp
 * starts: it creates the service class named by the setting search.service.class (by default
 * com.adventnet.zoho.search.util.SearchService; com.adventnet.zoho.service.MEOPSearchService for
 * the on-premises edition), calls create and start, then publishes the startupNotification
 * message of a cold start through Messenger, and starts the task engine stand-in (the jobs it keeps
 * are scheduled again). When the webapp stops it calls stop and destroy.
 */
package com.adventnet.mfw;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import com.adventnet.mfw.message.Messenger;
import com.adventnet.mfw.service.Service;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.zoho.conf.Configuration;

public class StartupListener implements ServletContextListener {

	private static final Logger LOGGER = Logger.getLogger(StartupListener.class.getName());

	private Service service;

	@Override
	public void contextInitialized(ServletContextEvent event) {
		String className = Configuration.getString("search.service.class", "com.adventnet.zoho.search.util.SearchService");
		try {
			LOGGER.log(Level.INFO, "Starting the service {0}", new Object[]{className});
			service = (Service) Class.forName(className).getConstructor().newInstance();
			service.create(null);
			service.start();
			Messenger.publish("startupNotification", "start.type=cold");
			// The task engine, a module of the framework, runs the jobs it keeps from the last run.
			ZSComponent.getTaskEngineClient();
			LOGGER.log(Level.INFO, "Service {0} started", new Object[]{className});
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to start the service " + className, e);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		if (service == null) {
			return;
		}
		try {
			service.stop();
			service.destroy();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to stop the service", e);
		}
	}
}
