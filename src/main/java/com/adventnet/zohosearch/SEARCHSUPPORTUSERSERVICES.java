/*
 * Names the SearchSupportUserServices table and its two columns, ZUID at index 1 and SERVICE_NAME
 * at index 2.
 */
package com.adventnet.zohosearch;

public final class SEARCHSUPPORTUSERSERVICES {
	private SEARCHSUPPORTUSERSERVICES(){}
	public static final String TABLE = "SearchSupportUserServices";
	public static final String ZUID = "ZUID";
	public static final int ZUID_IDX = 1;
	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 2;
}
