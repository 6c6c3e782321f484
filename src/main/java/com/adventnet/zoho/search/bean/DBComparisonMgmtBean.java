/*
 * Declares one call comparing named tables of a data source, returning a JSONObject.
 */
package com.adventnet.zoho.search.bean;

import java.util.ArrayList;

import org.json.JSONObject;

public interface DBComparisonMgmtBean {
	public JSONObject compareDDVsDBAndGetDiff(String dataSource, ArrayList<String> tableNames) throws Exception;
}
