/*
 * Holds the table name "SynonymUniBiEntryTable" and three column names at _IDX 1 to 3. The layout
 * matches SYNONYMSETTABLE except that position 3 is VALUE rather than ENTRY.
 */
package com.adventnet.zohosearch;

public final class SYNONYMUNIBIENTRYTABLE
{
	private SYNONYMUNIBIENTRYTABLE()
	{
	}

	public static final String TABLE = "SynonymUniBiEntryTable";

	public static final String ENTRY_ID = "ENTRY_ID";
	public static final int ENTRY_ID_IDX = 1;

	public static final String SYNONYM_ID = "SYNONYM_ID";
	public static final int SYNONYM_ID_IDX = 2;

	public static final String VALUE = "VALUE";
	public static final int VALUE_IDX = 3;

}
