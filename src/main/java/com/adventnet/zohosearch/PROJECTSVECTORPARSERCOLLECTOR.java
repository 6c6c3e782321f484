/*
 * Holds the table name ProjectsVectorParserCollector and thirteen column names with indices 1 to
 * 13. After the same five identifying columns as PROJECTSVECTORCHANGECOLLECTOR, it lists STATE,
 * RETRY_COUNT, PARSING_START_TIME, three field-map columns, FILE_ID and CHANGE_TYPE.
 */
package com.adventnet.zohosearch;

public final class PROJECTSVECTORPARSERCOLLECTOR
{
	private PROJECTSVECTORPARSERCOLLECTOR(){}
	public static final String TABLE="ProjectsVectorParserCollector";
	public static final String ID="ID";
	public static final int ID_IDX=1;
	public static final String ZOID="ZOID";
	public static final int ZOID_IDX=2;
	public static final String ENTITY_ID="ENTITY_ID";
	public static final int ENTITY_ID_IDX=3;
	public static final String MODULE_ID="MODULE_ID";
	public static final int MODULE_ID_IDX=4;
	public static final String PROJECT_ID="PROJECT_ID";
	public static final int PROJECT_ID_IDX=5;
	public static final String STATE="STATE";
	public static final int STATE_IDX=6;
	public static final String RETRY_COUNT="RETRY_COUNT";
	public static final int RETRY_COUNT_IDX=7;
	public static final String PARSING_START_TIME="PARSING_START_TIME";
	public static final int PARSING_START_TIME_IDX=8;
	public static final String FILE_FIELD_MAP="FILE_FIELD_MAP";
	public static final int FILE_FIELD_MAP_IDX=9;
	public static final String CALL_BACK_FIELD_MAP="CALL_BACK_FIELD_MAP";
	public static final int CALL_BACK_FIELD_MAP_IDX=10;
	public static final String FILE_ID="FILE_ID";
	public static final int FILE_ID_IDX=11;
	/**
	 * CHANGE_TYPE has index 12 here, against 6 in PROJECTSVECTORCHANGECOLLECTOR.
	 */
	public static final String CHANGE_TYPE="CHANGE_TYPE";
	public static final int CHANGE_TYPE_IDX=12;
	/**
	 * VECTOR_SOURCE_FIELD_MAP at 13 has no counterpart in PROPOSALPARSERCOLLECTOR, whose columns
	 * stop at CHANGE_TYPE with index 12.
	 */
	public static final String VECTOR_SOURCE_FIELD_MAP="VECTOR_SOURCE_FIELD_MAP";
	public static final int VECTOR_SOURCE_FIELD_MAP_IDX=13;
}
