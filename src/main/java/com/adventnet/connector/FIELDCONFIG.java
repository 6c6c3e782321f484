/*
 * Names the FieldConfig table and eight columns, each string paired with an int position from 1 to
 * 8 in declaration order.
 */
package com.adventnet.connector;

public final class FIELDCONFIG
{
	private FIELDCONFIG(){}
	public static final String TABLE = "FieldConfig";

	/**
	 * The same eight names at the same positions 1 to 8 open FIELDCONFIGTABLE, so these index
	 * constants give the same numbers as that class's first eight.
	 */
	public static final String FIELD_ID = "FIELD_ID";
	public static final int FIELD_ID_IDX = 1;
	public static final String FIELD_NAME = "FIELD_NAME";
	public static final int FIELD_NAME_IDX = 2;
	public static final String FIELD_TYPE = "FIELD_TYPE";
	public static final int FIELD_TYPE_IDX = 3;
	public static final String INDEX_PREFERENCE = "INDEX_PREFERENCE";
	public static final int INDEX_PREFERENCE_IDX = 4;
	public static final String DOCVALUE = "DOCVALUE";
	public static final int DOCVALUE_IDX = 5;
	public static final String FACET = "FACET";
	public static final int FACET_IDX = 6;
	public static final String SPLIT_VALUE_FACET = "SPLIT_VALUE_FACET";
	public static final int SPLIT_VALUE_FACET_IDX = 7;
	public static final String ANALYZER_TYPE = "ANALYZER_TYPE";
	public static final int ANALYZER_TYPE_IDX = 8;

}
