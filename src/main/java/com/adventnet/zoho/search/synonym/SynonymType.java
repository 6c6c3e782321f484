/*
 * Defines three synonym kinds with ids 1, 2 and 3, and maps an id back to its constant through a
 * map filled once when the enum loads.
 */
package com.adventnet.zoho.search.synonym;

import java.util.HashMap;
import java.util.Map;

public enum SynonymType {
	UNI(1),
	BI(2),
	SET(3);
	
	private int id;
	private static Map<Integer, SynonymType> idVsTypeMap = new HashMap<>();
	
	private SynonymType(int id) {
		this.id  = id;
	}
	
	static {
		for (SynonymType synonymType : SynonymType.values()) {
			idVsTypeMap.put(synonymType.getId(), synonymType);
		}
	}
	
	public int getId() {
		return id;
	}

	/**
	 * Returns null for an unknown id such as 4; isValidType tests the same map.
	 */
	public static SynonymType getType(int id) {
		return idVsTypeMap.get(id);
	}
	
	public static boolean isValidType(int id) {
		return idVsTypeMap.containsKey(id);
	}
}
