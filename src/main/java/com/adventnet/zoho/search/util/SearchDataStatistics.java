/*
 * Mutable holder of profiling figures: times as longs, counts as ints, plus the slowest datanode
 * seen. Callers set each figure as it is measured and read it back later; only collectDatanodeTime
 * has logic, keeping a running maximum.
 */
package com.adventnet.zoho.search.util;

/**
 * Used to store the time and details required for profiling
 * If time is there store as long else int
 * **/
public class SearchDataStatistics {
	long fetchSummaryTime=0 ;
	long validateResultsTime=0;
	long timeTakenForSearchAlone=0;
	int totalHits=0;

	/**
	 * Starts at -1 rather than 0, so a value never set stays distinguishable from a measured zero.
	 */
	long chunkListFetchTime = -1 ;
	/**
	 * Stays empty until collectDatanodeTime receives a positive time.
	 */
	String slowestDatanode = "";
	long slowestDatanodeTime = 0;
	int searchFailedNodesCount = 0;
	int searchThrottledNodesCount = 0;
	int unConnectableNodesCount = 0;
	int circuitOpenNodesCount = 0;
	public void setFetchSummaryTime(long fetchSummaryTime) {
		this.fetchSummaryTime = fetchSummaryTime;
	}
	public long getFetchSummaryTime() {
		return fetchSummaryTime;
	}
	public void setValidateResultsTime(long validateResultsTime) {
		this.validateResultsTime = validateResultsTime;
	}
	public long getValidateResultsTime() {
		return validateResultsTime;
	}
	public void setTimeTakenForSearchAlone(long timeTakenForSearchAlone) {
		this.timeTakenForSearchAlone = timeTakenForSearchAlone;
	}
	public long getTimeTakenForSearchAlone() {
		return timeTakenForSearchAlone;
	}
	public int getTotalHits() {
		return totalHits;
	}
	public void setTotalHits(int totalHits) {
		this.totalHits = totalHits;
	}
	
	/**
	 * Keeps the datanode with the largest time so far; the strict < means a tie keeps the earlier
	 * node, and times of 0 or less are never recorded because the maximum starts at 0. For (A,50),
	 * (B,80), (C,80) the result is B with 80.
	 */
	public void collectDatanodeTime(String datanode, long time) {
		if (this.slowestDatanodeTime < time) {
			this.slowestDatanodeTime = time;
			this.slowestDatanode = datanode;
		}
	}

	public String getSlowestDatanode() {
		return slowestDatanode;
	}

	public long getSlowestDatanodeTime() {
		return slowestDatanodeTime;
	}

	/**
	 * Stores the argument as the failed-node count exactly as given; nothing here increments it.
	 */
	public void setSearchFailedNodesCount(int searchedNodeIndex) {
		this.searchFailedNodesCount = searchedNodeIndex;
	}
	
	public int getSearchFailedNodesCount() {
		return searchFailedNodesCount;
	}
	
	public void setSearchThrottledNodesCount(int searchThrottledNodesCount) {
		this.searchThrottledNodesCount = searchThrottledNodesCount;
	}
	
	public int getSearchThrottledNodesCount() {
		return searchThrottledNodesCount;
	}
	
	public void setUnConnectableNodesCount(int unConnectableNodesCount) {
		this.unConnectableNodesCount=unConnectableNodesCount;
	}
	public int getUnConnectableNodesCount() {
		return unConnectableNodesCount;
	}
	public void setCircuitOpenNodesCount(int circuitOpenNodesCount) {
		this.circuitOpenNodesCount=circuitOpenNodesCount;
	}
	public int getCircuitOpenNodesCount() {
		return circuitOpenNodesCount;
	}
	
	public void setChunkListFetchTime(long chunkListFetchTime) {
		this.chunkListFetchTime = chunkListFetchTime;
	}
	
	public long getChunkListFetchTime() {
		return this.chunkListFetchTime;
	}
}
