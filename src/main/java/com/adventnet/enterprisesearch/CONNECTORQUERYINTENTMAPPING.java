/*
 * Holds one table's name and two column names, QUERY_ID at position 1 and INTENT_ID at 2.
 */
package com.adventnet.enterprisesearch;

//---------------------------------------------------------------
//              TABLE  ConnectorQueryIntentMapping
//---------------------------------------------------------------


public final class CONNECTORQUERYINTENTMAPPING
{
	private CONNECTORQUERYINTENTMAPPING ()
	{
	}

	public static final String TABLE = "ConnectorQueryIntentMapping";

	public static final String QUERY_ID	= "QUERY_ID" ;
	public static final int QUERY_ID_IDX	= 1 ;

	/**
	 * Shares its name with the first column of ConnectorQueryIntentData.
	 */
	public static final String INTENT_ID	= "INTENT_ID" ;
	public static final int INTENT_ID_IDX	= 2 ;

}
