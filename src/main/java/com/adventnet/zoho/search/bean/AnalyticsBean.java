/*
 * Declares two calls: record a query dataset and return a long search id.
 */
package com.adventnet.zoho.search.bean;

public interface AnalyticsBean{

	 public void updateQueryInTable(String dataset) throws Exception;
	 public long getSearchId() throws Exception;

}
