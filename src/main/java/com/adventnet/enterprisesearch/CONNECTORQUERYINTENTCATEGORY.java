/*
 * Holds one table's name and three column names with positions counted from 1.
 */
package com.adventnet.enterprisesearch;

//---------------------------------------------------------------
//              TABLE  ConnectorQueryIntentCategory
//---------------------------------------------------------------


public final class CONNECTORQUERYINTENTCATEGORY
{
	/**
	 * Private constructor prevents instances from outside.
	 */
	private CONNECTORQUERYINTENTCATEGORY ()
	{
	}

	public static final String TABLE = "ConnectorQueryIntentCategory";

	public static final String CATEGORY_ID	= "CATEGORY_ID" ;
	public static final int CATEGORY_ID_IDX	= 1 ;

	/**
	 * CATEGORY is at 2 here but at 3 in the ConnectorQueryIntentData holder.
	 */
	public static final String CATEGORY	= "CATEGORY" ;
	public static final int CATEGORY_IDX	= 2 ;

	public static final String CREATED_TIME	= "CREATED_TIME" ;
	public static final int CREATED_TIME_IDX	= 3 ;

}
