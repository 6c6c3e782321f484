/*
 * Holds the table name "SynonymTable" and six column names at _IDX 1 to 6. Its first column,
 * SYNONYM_ID, is a name that SYNONYMSETTABLE, SYNONYMUNIBIENTRYTABLE and SYNONYMUNIBITABLE also
 * declare.
 */
package com.adventnet.zohosearch;

public final class SYNONYMTABLE
{
	/**
	 * Private so this constant holder is never instantiated outside the class.
	 */
	private SYNONYMTABLE()
	{
	}

	public static final String TABLE = "SynonymTable";

	public static final String SYNONYM_ID = "SYNONYM_ID";
	public static final int SYNONYM_ID_IDX = 1;

	public static final String SYNONYM_TYPE = "SYNONYM_TYPE";
	public static final int SYNONYM_TYPE_IDX = 2;

	public static final String CREATED_BY = "CREATED_BY";
	public static final int CREATED_BY_IDX = 3;

	public static final String MODIFIED_BY = "MODIFIED_BY";
	public static final int MODIFIED_BY_IDX = 4;

	public static final String CREATED_TIME = "CREATED_TIME";
	public static final int CREATED_TIME_IDX = 5;

	public static final String MODIFIED_TIME = "MODIFIED_TIME";
	public static final int MODIFIED_TIME_IDX = 6;

}
