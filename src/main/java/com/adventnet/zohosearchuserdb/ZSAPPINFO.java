/*
 * Names the ZSAppInfo table and its three columns, ENTITY_ID, TYPE and STATUS, each with a
 * position index from 1 to 3.
 */
package com.adventnet.zohosearchuserdb;

public final class ZSAPPINFO 
{
	private ZSAPPINFO()
	{
		
	}	
	public static final String ENTITY_ID="ENTITY_ID";
	public static final int ENTITY_ID_IDX=1;
	public static final String TYPE="TYPE";
	public static final int TYPE_IDX=2;
	public static final String STATUS="STATUS";
	public static final int STATUS_IDX=3;
	/**
	* Table Name
	*/
	public static final String TABLE="ZSAppInfo";

}
