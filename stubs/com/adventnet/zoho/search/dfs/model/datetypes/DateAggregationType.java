/*
 * Stand-in for the unit a date group-by bucket rounds its dates to.
 */
package com.adventnet.zoho.search.dfs.model.datetypes;

public enum DateAggregationType {
	DAY,
	WEEK,
	MONTH,
	QUARTER,
	YEAR
}
