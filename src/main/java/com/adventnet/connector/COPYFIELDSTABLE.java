/*
 * Names the CopyFieldsTable table and two columns, FIELD_ID at 1 and COPY_TO_FIELD_ID at 2, the
 * latter being position 12 in FIELDCONFIGTABLE.
 */
package com.adventnet.connector;

public final class COPYFIELDSTABLE
{
	private COPYFIELDSTABLE(){}
	public static final String TABLE = "CopyFieldsTable";

	public static final String FIELD_ID = "FIELD_ID";
	public static final int FIELD_ID_IDX = 1;
	public static final String COPY_TO_FIELD_ID = "COPY_TO_FIELD_ID";
	public static final int COPY_TO_FIELD_ID_IDX = 2;

}
