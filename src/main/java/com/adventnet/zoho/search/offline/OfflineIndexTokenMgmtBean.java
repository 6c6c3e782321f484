/*
 * Declares the reindex token operations per service and store: create a token, check a uuid, count
 * tokens, read and update a token's integer state, delete tokens, and clean up unused ones.
 */
package com.adventnet.zoho.search.offline;

import com.adventnet.persistence.Persistence;

public interface OfflineIndexTokenMgmtBean {

	public String createReindexToken(String serviceName, String storeName) throws Exception;

	public boolean isUUIDValid(String serviceName, String storeName, String uuid) throws Exception;

	public void cleanUpUnusedReIndexTokens() throws Exception;

	public int getReIndexTokenCount(String serviceName, String storeName) throws Exception;

	public void deleteReIndexToken(String serviceName, String storeName, String uuid) throws Exception;

	/**
	 * This overload takes a caller-supplied Persistence, so the delete can run on the same
	 * persistence the caller is already using.
	 */
	public void deleteReIndexToken(String serviceName, String storeName, String uuid, Persistence per) throws Exception ;

	public boolean updateReIndexTokenState(String serviceName, String storeName,String uuid,int state) throws Exception;

	public int getOfflineTokenState(String serviceName, String storeName, String uuid) throws Exception;

}
