/*
 * Accumulates errors in one JSON array, either as plain strings or as objects holding the input,
 * an optional error value, and the code and message of a SynonymException.ErrorType.
 */
package com.adventnet.zoho.search.synonym;

import org.json.JSONArray;
import org.json.JSONObject;

public class SynonymError
{
	private JSONArray errors = new JSONArray();
	
	public void add(String errorValue)
	{
		errors.put(errorValue);
	}
	
	public void add(String input, SynonymException.ErrorType errorType)
	{
		add(input, null, errorType);
	}
	
	public void add(String input, String errorValue, SynonymException.ErrorType errorType)
	{
		JSONObject errorObj = new JSONObject();
		errorObj.put("input", input);
		// A null error value leaves the error_value key out instead of writing it.
		if(errorValue!=null)
		{
			errorObj.put("error_value", errorValue);
		}
		errorObj.put("code", errorType.getErrorCode());
		errorObj.put("msg", errorType.getErrorMsg());
		errors.put(errorObj);
	}
	
	public JSONArray getErrors()
	{
		return errors;
	}
	
	public boolean containsError()
	{
		return errors.length()>0;
	}
}
