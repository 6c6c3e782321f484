/*
 * Stand-in for the metrics client's constants: the scope a figure is kept under.
 */
package com.adventnet.zoho.search.stats.object;

public class MIStatsENUM {

	public enum ScopeConstants {
		GLOBAL,
		JVM
	}
}
