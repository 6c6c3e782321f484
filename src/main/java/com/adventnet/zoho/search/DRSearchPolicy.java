package com.adventnet.zoho.search;

import com.adventnet.zoho.search.util.SearchDataStatistics;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.Collections;
import java.util.Vector;

public class DRSearchPolicy extends SearchPolicyUtil implements SearchPolicyInterface {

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

		// The limit is read from config on every call and defaults to 500. A non-numeric value
		// makes parseInt throw NumberFormatException.
		int maxConcurrentSearchCallsPerNode = Integer.parseInt(SearchGridUtil.getConfValue("parallel-search-per-node", "500"));
		// Filtering runs first, so searchInMachine is reused only if it survived filtering.
		removeFailedAndSlowDataNodes(dnVec, searchDataStatistics);
		if (searchInMachine != null && dnVec.contains(searchInMachine)) {
			return searchInMachine;
		}

		// choose a machine based on the block, skipping machines at max concurrency
		Collections.sort(dnVec);
		// Each busy node is removed from the caller's vector, so the loop always ends. The last
		// node left is returned even if it is at the limit.
		while (dnVec.size() > 1) {
			String searchMachine = getPreferredMachine(dnVec, blockID);
			if (SearchDataNodeMetrics.getCurrentSearchCalls(searchMachine) < maxConcurrentSearchCallsPerNode) {
				return searchMachine;
			}
			//Remove the already checked machine if it crossed max concurrency
			dnVec.remove(searchMachine);
		}
		// Throws if filtering left no node at all.
		return dnVec.get(0).toString();
	}
}
