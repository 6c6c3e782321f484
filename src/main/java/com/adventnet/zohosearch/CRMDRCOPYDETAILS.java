/*
 * Holds string constants for CrmDrCopyDetails and its four columns, each name string paired with a
 * 1-based position from ID at 1 through COPY_STATUS at 4.
 */
package com.adventnet.zohosearch;

/**
 * This class represents the tables present in the data source.
 */
public final class CRMDRCOPYDETAILS
{
	/**
	 * Private constructor, so the class is used only through its constants.
	 */
	private CRMDRCOPYDETAILS () 
	{
	}

	public static final String TABLE = "CrmDrCopyDetails";

	public static final String ID = "ID";
	public static final int ID_IDX = 1;

	public static final String STORE_NAME = "STORE_NAME";
	public static final int STORE_NAME_IDX = 2;

	public static final String MESSAGE = "MESSAGE";
	public static final int MESSAGE_IDX = 3;

	public static final String COPY_STATUS = "COPY_STATUS";
	public static final int COPY_STATUS_IDX = 4;

}
