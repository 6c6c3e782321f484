/*
 * Directs the DR index processing of DRIndexBeanImpl to the DR2_STATE column by overriding the two
 * hooks the base class calls.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;

/**
 * IndexBean for the second DR grid. The main grid marks a row DR2_STATE = 1 when the store's index
 * exists in DR2 (IndexBeanImpl.updateIndexOperationTable), so those rows are the ones pending here;
 * a row done here is marked 2, and rows at 2 in both IS_PROCESSED_IN_MAIN and DR2_STATE are removed.
 */
public class DR2IndexBeanImpl extends DRIndexBeanImpl {

	/**
	 * Every value other than 1 is excluded, so a row already marked 2 is not picked up again.
	 */
	@Override
	protected Criteria getDefaultCriteria(String tableName) {
		// Uses the same column that getDRColumnName returns, and the two must stay in step.
		return new Criteria(new Column(tableName, SearchGridConstants.DR2_STATE), 1, QueryConstants.EQUAL, false);
	}

	/**
	 * The base class uses this name for the state column on the DR2 side.
	 */
	@Override
	protected String getDRColumnName() {
		return SearchGridConstants.DR2_STATE;
	}
}
