/*
 * Holds the ServicesConf table name and eighteen column names as string constants, each matched by
 * an _IDX int from 1 to 18 following declaration order. The class is final with a private
 * constructor, so only its static fields are reachable. Each field is a static final String or int
 * set from a literal, which makes it a compile-time constant copied into every class that reads
 * it. A changed value therefore reaches those callers only when they are recompiled.
 */
package com.adventnet.zohosearch;

public final class SERVICESCONF {
	private SERVICESCONF(){}
	public static final String TABLE = "ServicesConf";
	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 1;
	public static final String SERVICE_URL = "SERVICE_URL";
	public static final int SERVICE_URL_IDX = 2;
	public static final String PARSER_CLASS_NAME = "PARSER_CLASS_NAME";
	public static final int PARSER_CLASS_NAME_IDX = 3;
	public static final String CHANGE_COLL_CLASS_NAME = "CHANGE_COLL_CLASS_NAME";
	public static final int CHANGE_COLL_CLASS_NAME_IDX = 4;
	public static final String CHANGE_DATA_TABLE_NAME = "CHANGE_DATA_TABLE_NAME";
	public static final int CHANGE_DATA_TABLE_NAME_IDX = 5;
	public static final String INDEX_HELP_CLASS_NAME = "INDEX_HELP_CLASS_NAME";
	public static final int INDEX_HELP_CLASS_NAME_IDX = 6;
	public static final String CHANGE_COLL_TABLE_NAME = "CHANGE_COLL_TABLE_NAME";
	public static final int CHANGE_COLL_TABLE_NAME_IDX = 7;
	public static final String FAILED_ROWS_TABLE_NAME = "FAILED_ROWS_TABLE_NAME";
	public static final int FAILED_ROWS_TABLE_NAME_IDX = 8;
	/**
	 * META_DATA_ONLY sits at index 9 among the columns whose names end in _TABLE_NAME; adding any
	 * column in the middle forces each later _IDX literal to be renumbered by hand so the sequence
	 * stays without gaps.
	 */
	public static final String META_DATA_ONLY = "META_DATA_ONLY";
	public static final int META_DATA_ONLY_IDX = 9;
	public static final String INDEX_OPERATIONS_TABLE_NAME = "INDEX_OPERATIONS_TABLE_NAME";
	public static final int INDEX_OPERATIONS_TABLE_NAME_IDX = 10;
	public static final String IS_COMMON_INDEX_SERVICE = "IS_COMMON_INDEX_SERVICE";
	public static final int IS_COMMON_INDEX_SERVICE_IDX = 11;
	public static final String IS_INDEXING_ENABLED = "IS_INDEXING_ENABLED";
	public static final int IS_INDEXING_ENABLED_IDX = 12;
	public static final String DR_INDEX_STATE = "DR_INDEX_STATE";
	public static final int DR_INDEX_STATE_IDX = 13;
	public static final String FAILED_DATA_TABLE_NAME = "FAILED_DATA_TABLE_NAME";
	public static final int FAILED_DATA_TABLE_NAME_IDX = 14;
	public static final String PARSER_COLL_TABLE_NAME = "PARSER_COLL_TABLE_NAME";
	public static final int PARSER_COLL_TABLE_NAME_IDX = 15;
	public static final String DELTA_SERVICE_TYPE = "DELTA_SERVICE_TYPE";
	public static final int DELTA_SERVICE_TYPE_IDX = 16;
	public static final String PARENT_SERVICE_NAME = "PARENT_SERVICE_NAME";
	public static final int PARENT_SERVICE_NAME_IDX = 17;
	public static final String MULTI_DFS_GRID_ENABLED = "MULTI_DFS_GRID_ENABLED";
	public static final int MULTI_DFS_GRID_ENABLED_IDX = 18;
}
