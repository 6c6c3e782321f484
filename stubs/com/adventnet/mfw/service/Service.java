/*
 * Stand-in for the application framework's service contract: the framework creates the service,
 * calls create and start when the server starts, and stop and destroy when it stops.
 * com.adventnet.mfw.StartupListener plays the framework's part.
 */
package com.adventnet.mfw.service;

import com.adventnet.persistence.DataObject;

public interface Service {

	void create(DataObject serviceDO) throws Exception;

	void start() throws Exception;

	void stop() throws Exception;

	void destroy() throws Exception;
}
