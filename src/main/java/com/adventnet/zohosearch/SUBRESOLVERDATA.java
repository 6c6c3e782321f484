/*
 * Holds the table name "SubResolverData" and six column names, each a string constant with a
 * matching 1-based _IDX position from 1 to 6.
 */
package com.adventnet.zohosearch;

public final class SUBRESOLVERDATA
{
	/**
	 * Private so the class, which holds only constants, cannot be instantiated from outside.
	 */
	private SUBRESOLVERDATA()
	{
	}

	public static final String TABLE = "SubResolverData";

	public static final String ID = "ID";
	public static final int ID_IDX = 1;

	public static final String DATE_TIME = "DATE_TIME";
	public static final int DATE_TIME_IDX = 2;

	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 3;

	public static final String TIME_TAKEN = "TIME_TAKEN";
	public static final int TIME_TAKEN_IDX = 4;

	public static final String COUNT = "COUNT";
	public static final int COUNT_IDX = 5;

	public static final String TYPE = "TYPE";
	public static final int TYPE_IDX = 6;

}
