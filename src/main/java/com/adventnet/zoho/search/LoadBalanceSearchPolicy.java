/*
 * Picks the data node to search a block on. A single node is returned at once; otherwise failed
 * and slow nodes are removed, a requested machine still in the list is preferred, and failing that
 * the node with the fewest current search calls is chosen.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.util.SearchDataStatistics;

import java.util.Vector;

public class LoadBalanceSearchPolicy extends SearchPolicyUtil implements SearchPolicyInterface{
	
	@Override
	public String getDatanodeForSearch(Vector dnVec, String blockID, String searchInMachine, SearchDataStatistics searchDataStatistics)
	{
		if (dnVec.size()==1){
			return dnVec.get(0).toString();
		}
		removeFailedAndSlowDataNodes(dnVec, searchDataStatistics);
		if(searchInMachine != null && dnVec.contains(searchInMachine))//check for searchInMachine
		{
			return searchInMachine;
		}
		// Strict less-than keeps the earliest node on ties; for counts 3, 1, 1, index 1 is chosen.
		int minSearchCalls = SearchDataNodeMetrics.getCurrentSearchCalls(dnVec.get(0).toString());
		int minIdx = 0;
		for(int i=1; i<dnVec.size();i++){
			int searchCalls = SearchDataNodeMetrics.getCurrentSearchCalls(dnVec.get(i).toString());
			if(searchCalls<minSearchCalls){
				minSearchCalls = searchCalls;
				minIdx = i;
			} 
		}
		return dnVec.get(minIdx).toString();
	}
}
