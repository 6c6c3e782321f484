/*
 * Stand-in for the on-premises agent's search helper, called once when the on-premises service
 * starts. The agent program on the customer's premises is not rebuilt: with no agent here there is
 * no agent job to add, and the call only logs that.
 */
package com.adventnet.zoho.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OPSearchUtil {

	private static final Logger LOGGER = Logger.getLogger(OPSearchUtil.class.getName());

	public static void checkAndAddJob() {
		LOGGER.log(Level.INFO, "No on-premises agent present, no agent job added");
	}
}
