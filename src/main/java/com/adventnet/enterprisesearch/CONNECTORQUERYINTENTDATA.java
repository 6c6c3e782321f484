/*
 * Holds one table's name and five column names, each with its position from 1 to 5 in declaration
 * order.
 */
package com.adventnet.enterprisesearch;

//---------------------------------------------------------------
//              TABLE  ConnectorQueryIntentData
//---------------------------------------------------------------


public final class CONNECTORQUERYINTENTDATA
{
	/**
	 * Private, so the class is used only through its constants.
	 */
	private CONNECTORQUERYINTENTDATA ()
	{
	}

	public static final String TABLE = "ConnectorQueryIntentData";

	/**
	 * INTENT_ID leads at 1, and the ConnectorQueryIntentMapping holder lists the same name at 2.
	 */
	public static final String INTENT_ID	= "INTENT_ID" ;
	public static final int INTENT_ID_IDX	= 1 ;

	public static final String LABEL	= "LABEL" ;
	public static final int LABEL_IDX	= 2 ;

	public static final String CATEGORY	= "CATEGORY" ;
	public static final int CATEGORY_IDX	= 3 ;

	public static final String QUERY_COUNT	= "QUERY_COUNT" ;
	public static final int QUERY_COUNT_IDX	= 4 ;

	public static final String CREATED_TIME	= "CREATED_TIME" ;
	public static final int CREATED_TIME_IDX	= 5 ;

}
