/*
 * Timer task that reloads configuration via SearchGridUtil.loadSGConfData, logging failures at
 * SEVERE so no exception escapes run().
 */
package com.adventnet.zoho.search.util;

import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SGConfUpdateTimerTask extends TimerTask {

	private static final Logger LOGGER = Logger.getLogger(SearchGridUtil.class.getName());

	@Override
	public void run() {
		try {
			SearchGridUtil.loadSGConfData();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while running timer task", e);
		}
	}
}
