/*
 * Holds a widget's JSON result and an integer request type, both set once in the constructor and
 * read through two getters.
 */
package com.adventnet.zoho.search.util;

import org.json.JSONObject;

public class AdminGridHealthWidgetInfo {
	private JSONObject result;
	private int requestType;

	public AdminGridHealthWidgetInfo(JSONObject result, int requestType) {
		this.result = result;
		this.requestType = requestType;
	}

	public JSONObject getResult() {
		return this.result;
	}

	public int getRequestType() {
		return this.requestType;
	}

}
