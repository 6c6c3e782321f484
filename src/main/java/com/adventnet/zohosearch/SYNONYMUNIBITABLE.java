/*
 * Holds the table name "SynonymUniBiTable" and two column names, SYNONYM_ID at index 1 and KEY at
 * index 2.
 */
package com.adventnet.zohosearch;

public final class SYNONYMUNIBITABLE
{
	private SYNONYMUNIBITABLE()
	{
	}

	public static final String TABLE = "SynonymUniBiTable";

	public static final String SYNONYM_ID = "SYNONYM_ID";
	public static final int SYNONYM_ID_IDX = 1;

	public static final String KEY = "KEY";
	public static final int KEY_IDX = 2;

}
