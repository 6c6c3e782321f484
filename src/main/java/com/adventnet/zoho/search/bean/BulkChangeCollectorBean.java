/*
 * Declares one bulk insert taking an index service name and a JSONArray of rows.
 */
package com.adventnet.zoho.search.bean;

import org.json.JSONArray;

public interface BulkChangeCollectorBean{
	 
	        public void insertRowsToDB(String indexService, JSONArray jsonArr) throws Exception;

}
