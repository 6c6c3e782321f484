package com.adventnet.zoho.search;

import com.adventnet.zoho.search.util.SearchDataStatistics;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.Collections;
import java.util.Vector;

public class DefaultSearchPolicy extends SearchPolicyUtil implements SearchPolicyInterface {

	/**
	 * The method gets the data node for the search with the following constraints 
	 * @param dnVec          - vector containing the data node
	 * @param blockID        - used to pick the preferred data node for this blockID
	 * @param searchInMachine- If this machine is still available, route the request to it
	 * @param searchDataStatistics -  used to remove failed and slow data nodes
	 * @return        - Returns the most preferred data node after applying the constraints
	 */
	@Override
	public String getDatanodeForSearch(Vector dnVec, String blockID, String searchInMachine, SearchDataStatistics searchDataStatistics) {
		
		// Read on every call, default 500. A non-numeric config value throws
		// NumberFormatException.
		int maxConcurrentSearchCallsPerNode = Integer.parseInt(SearchGridUtil.getConfValue("parallel-search-per-node", "500"));
		// Failed and slow nodes are dropped before the searchInMachine check, so a filtered-out
		// machine is never reused.
		removeFailedAndSlowDataNodes(dnVec, searchDataStatistics);
		if (searchInMachine != null && dnVec.contains(searchInMachine)) {
			return searchInMachine;
		}

		// choose a machine based on the block, skipping machines at max concurrency
		Collections.sort(dnVec);
		// Stops at one node, which is returned without a concurrency check. dnVec is the caller's
		// vector and is shrunk in place.
		while (dnVec.size() > 1) {
			String searchMachine = getPreferredMachine(dnVec, blockID);
			if (SearchDataNodeMetrics.getCurrentSearchCalls(searchMachine) < maxConcurrentSearchCallsPerNode) {
				return searchMachine;
			}
			//Remove the already checked machine if it crossed max concurrency
			dnVec.remove(searchMachine);
		}

		// An empty vector here makes get(0) throw.
		return dnVec.get(0).toString();

	}
}
