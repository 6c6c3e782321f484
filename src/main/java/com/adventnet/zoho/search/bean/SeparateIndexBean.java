/*
 * Extends IndexBean with a special-queue insert that takes an account's DataObject, plus insert
 * and remove of EOC by service and table.
 */
package com.adventnet.zoho.search.bean;

import com.adventnet.persistence.DataObject;

public interface SeparateIndexBean extends IndexBean
{
	public void insertDataIntoSpecialQueue(String accountId,DataObject specialProcessingDo) throws Exception;
	public void removeEOC(String serviceName,String tableName,long appId,long startTime) throws Exception;
	public void insertEOC(String serviceName,String tableName,long staartAppId)throws Exception;
}
