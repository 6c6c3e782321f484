/*
 * Supplies the DR grid's settings to ZSIndexUtil: a fixed client ID, the grid name dr, and two
 * values read from configuration.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

public class DRZSIndexUtil extends ZSIndexUtil		
{

	@Override
	protected int getClientID() {
		return 3;
	}
	
	@Override
	protected String getGridName()
	{
		return "dr";
	}

	@Override
	public int getReplicationTolerance()
	{
		String tol = SearchGridUtil.getConfValue("replication-tolerance-dr", "1");
		// Unset gives 1; a non-numeric value makes parseInt throw NumberFormatException.
		return Integer.parseInt(tol);
	}

	@Override
	protected boolean isInconsistentBlockCollectionEnabled()
	{
		return Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridConstants.enableMainInconsistentBlockCollection,"false"));
	}

}
