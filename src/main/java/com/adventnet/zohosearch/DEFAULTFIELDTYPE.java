/*
 * Holds the DefaultFieldType table name and, for its sixteen columns, each column's name with its
 * position counting from 1. The positions are consecutive and follow declaration order, so
 * inserting a column mid-list means renumbering every constant after it.
 */
package com.adventnet.zohosearch;

/**
 * Column names and column indices of the DefaultFieldType table.
 */

public final class DEFAULTFIELDTYPE
{
	private DEFAULTFIELDTYPE()
	{
	}
	public static final String TABLE                  = "DefaultFieldType";
	public static final String SERVICE_NAME           = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX          = 1;
	/**
	 * MODULE_ID is column 2 here, column 4 in DataPrepChangeCollector and column 12 in
	 * DataPrepIndexOperations; use the index from the class matching the table being read.
	 */
	public static final String MODULE_ID              = "MODULE_ID";
	public static final int MODULE_ID_IDX             = 2;
	public static final String FIELD_NAME             = "FIELD_NAME";
	public static final int FIELD_NAME_IDX            = 3;
	/**
	 * ID sits at position 4, after SERVICE_NAME, MODULE_ID and FIELD_NAME, not at 1 as in several
	 * other tables of this package.
	 */
	public static final String ID                     = "ID";
	public static final int ID_IDX                    = 4;
	public static final String FIELD_TYPE             = "FIELD_TYPE";
	public static final int FIELD_TYPE_IDX            = 5;
	public static final String INDEX_PREFERENCE       = "INDEX_PREFERENCE";
	public static final int INDEX_PREFERENCE_IDX      = 6;
	public static final String STORED                 = "STORED";
	public static final int STORED_IDX                = 7;
	public static final String ALL_FIELDS             = "ALL_FIELDS";
	public static final int ALL_FIELDS_IDX            = 8;
	public static final String EDGEGRAM               = "EDGEGRAM";
	public static final int EDGEGRAM_IDX              = 9;
	public static final String DOCVALUE               = "DOCVALUE";
	public static final int DOCVALUE_IDX              = 10;
	public static final String FACET                  = "FACET";
	public static final int FACET_IDX                 = 11;
	public static final String MULTI_VALUED           = "MULTI_VALUED";
	public static final int MULTI_VALUED_IDX          = 12;
	public static final String ADD_TO_NONEMPTY_FIELD  = "ADD_TO_NONEMPTY_FIELD";
	public static final int ADD_TO_NONEMPTY_FIELD_IDX = 13;
	public static final String COPY_FIELD             = "COPY_FIELD";
	public static final int COPY_FIELD_IDX            = 14;
	public static final String ANALYZER_TYPE          = "ANALYZER_TYPE";
	public static final int ANALYZER_TYPE_IDX         = 15;
	/**
	 * Position 16 is the highest index in this table.
	 */
	public static final String INDEX_SIMILARITY_TYPE  = "INDEX_SIMILARITY_TYPE";
	public static final int INDEX_SIMILARITY_TYPE_IDX = 16;
}
