/*
 * Declares one call that records failed-lock error details given as a JSONObject.
 */
package com.adventnet.zoho.search.bean;

import org.json.JSONObject;

public interface FailedLockDetailsMgmtBean {
	 
	public void addToFailedLockDetails(JSONObject errorDetailsObj) throws Exception;
	
}
