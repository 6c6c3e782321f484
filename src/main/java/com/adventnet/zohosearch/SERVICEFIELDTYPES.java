/*
 * Names the ServiceFieldTypes table and its seven columns, with indexes 1 to 7 in declaration
 * order.
 */
package com.adventnet.zohosearch;

public final class SERVICEFIELDTYPES {
	private SERVICEFIELDTYPES(){}
	public static final String TABLE = "ServiceFieldTypes";
	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 1;
	public static final String FIELD_NAME = "FIELD_NAME";
	public static final int FIELD_NAME_IDX = 2;
	public static final String FIELD_TYPE = "FIELD_TYPE";
	public static final int FIELD_TYPE_IDX = 3;
	public static final String FACET = "FACET";
	public static final int FACET_IDX = 4;
	/**
	 * The string value, not the Java identifier, is the column text, so renaming a constant leaves
	 * the name as it was while editing the literal changes it for every caller once they are
	 * recompiled.
	 */
	public static final String DOCVALUE_FOR_L9 = "DOCVALUE_FOR_L9";
	public static final int DOCVALUE_FOR_L9_IDX = 5;
	public static final String INDEX_PREFERENCE = "INDEX_PREFERENCE";
	public static final int INDEX_PREFERENCE_IDX = 6;
	public static final String ANALYZER_TYPE = "ANALYZER_TYPE";
	public static final int ANALYZER_TYPE_IDX = 7;
}
