/*
 * Declares the three operations a delta-index cleanup provides: a criteria-based deletion, a
 * cleanup that reports its status, and the criteria string.
 */
package com.adventnet.zoho.search.index.deltaindex;

public interface DeltaIndexDeletion
{	
	public void deleteIndexBasedOnCriteria() throws Exception;
	
	public DeltaServiceConstants.DELTA_INDEX_CLEANUP_STATUS doCleanup() throws Exception;
	
	public String getCleanupCriteria() throws Exception;
	
}
