/*
 * Pairs a map of module id to boost value strings with a boost value for the whole service.
 */
package com.adventnet.zoho.search;

import java.util.HashMap;
import java.util.Map;

public class EntityProximityExpressionParams {
	Map<String, String> moduleVsBoostValue;
	/**
	 * The 1.0 default is always replaced by the constructor argument.
	 */
	Double boostValue = 1.0;

	/**
	 * Stores the caller's map by reference, so later changes to that map show through
	 * getModuleVsBoostValue.
	 */
	public EntityProximityExpressionParams(HashMap theAttributeMap, double theBoostValue) {
		this.moduleVsBoostValue = theAttributeMap;
		this.boostValue = theBoostValue;
	}

	public  Map<String, String> getModuleVsBoostValue() {
		return moduleVsBoostValue;
	}

	public Double getBoostValue() {
		return boostValue;
	}

}
