/*
 * Holds the table name "SynonymSetTable" and three column names at _IDX 1 to 3. SYNONYM_ID at
 * position 2 shares its name with the first column of SYNONYMTABLE.
 */
package com.adventnet.zohosearch;

public final class SYNONYMSETTABLE
{
	private SYNONYMSETTABLE()
	{
	}

	public static final String TABLE = "SynonymSetTable";

	public static final String ENTRY_ID = "ENTRY_ID";
	public static final int ENTRY_ID_IDX = 1;

	public static final String SYNONYM_ID = "SYNONYM_ID";
	public static final int SYNONYM_ID_IDX = 2;

	public static final String ENTRY = "ENTRY";
	public static final int ENTRY_IDX = 3;

}
