/*
 * Holds the DefaultFieldsVsServices table name and its four column names with positions 1 to 4.
 */
package com.adventnet.zohosearch;

/**
 * Column names and column indices of the DefaultFieldsVsServices table.
 */
public final class DEFAULTFIELDSVSSERVICES
{
	private DEFAULTFIELDSVSSERVICES()
	{
	}
	public static final String TABLE                  = "DefaultFieldsVsServices";
	public static final String QID                    = "QID";
	public static final int QID_IDX                   = 1;
	/**
	 * ID is the second column here, not the first: QID holds position 1, so ID_IDX is 2.
	 */
	public static final String ID                     = "ID";
	public static final int ID_IDX                    = 2;
	public static final String DEFAULT_FIELDS         = "DEFAULT_FIELDS";
	public static final int DEFAULT_FIELDS_IDX        = 3;
	public static final String BOOST                  = "BOOST";
	public static final int BOOST_IDX                 = 4;
}
