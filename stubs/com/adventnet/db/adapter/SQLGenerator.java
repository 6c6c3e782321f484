/*
 * Stand-in for the persistence framework's SQL generator, for the one member the project calls:
 * fillUserDataRange gives the range of generated ids that belong to the current user space. This
 * server keeps one user space, so the range is every id.
 */
package com.adventnet.db.adapter;

import java.util.Map;

public class SQLGenerator {

	public void fillUserDataRange(Map map) {
		map.put("sas_start_id", 0L);
		map.put("sas_end_id", Long.MAX_VALUE);
	}
}
