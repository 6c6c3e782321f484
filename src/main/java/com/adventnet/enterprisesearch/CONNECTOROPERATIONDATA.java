/*
 * Holds one table's name and four column names, each with its 1-based position.
 */
package com.adventnet.enterprisesearch;

//---------------------------------------------------------------
//              TABLE  ConnectorOperationData
//---------------------------------------------------------------


public final class CONNECTOROPERATIONDATA
{
	/**
	 * Empty private constructor, so the class cannot be instantiated from outside.
	 */
	private CONNECTOROPERATIONDATA ()
	{
	}

	public static final String TABLE = "ConnectorOperationData";

	public static final String OPERATION_ID	= "OPERATION_ID" ;
	public static final int OPERATION_ID_IDX	= 1 ;

	/**
	 * DATE_TIME comes second here, right after the id.
	 */
	public static final String DATE_TIME	= "DATE_TIME" ;
	public static final int DATE_TIME_IDX	= 2 ;

	public static final String OPERATION_TYPE	= "OPERATION_TYPE" ;
	public static final int OPERATION_TYPE_IDX	= 3 ;

	public static final String COUNT	= "COUNT" ;
	public static final int COUNT_IDX	= 4 ;

}
