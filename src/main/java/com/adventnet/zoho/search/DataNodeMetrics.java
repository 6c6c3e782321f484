/*
 * Holds one data node's IP and its latest search request count, which update overwrites rather
 * than adds to.
 */
package com.adventnet.zoho.search;

class DataNodeMetrics {
	private String dataNodeIP;
	private int currentSearchRequestCount;

	public DataNodeMetrics(String datanodeIP) {
		this.dataNodeIP = datanodeIP;
	}

	public int currentSearchRequestCount() {
		return currentSearchRequestCount;
	}

	public void update(int searchRequestCount) {
		this.currentSearchRequestCount = searchRequestCount;
	}
}
