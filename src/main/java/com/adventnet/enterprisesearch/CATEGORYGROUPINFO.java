/*
 * Holds one table's name and four column names, each with a position counted from 1.
 */
package com.adventnet.enterprisesearch;

//---------------------------------------------------------------
//              TABLE  CategoryGroupInfo
//---------------------------------------------------------------


public final class CATEGORYGROUPINFO
{
	private CATEGORYGROUPINFO ()
	{
	}

	public static final String TABLE = "CategoryGroupInfo";

	/**
	 * Position 1 here; the CategoryDefinition holder lists the same name at 2.
	 */
	public static final String CATEGORY_GROUP_ID	= "CATEGORY_GROUP_ID" ;
	public static final int CATEGORY_GROUP_ID_IDX	= 1 ;

	public static final String APP_FK_ID	= "APP_FK_ID" ;
	public static final int APP_FK_ID_IDX	= 2 ;

	public static final String CATEGORY_GROUP_NAME	= "CATEGORY_GROUP_NAME" ;
	public static final int CATEGORY_GROUP_NAME_IDX	= 3 ;

	/**
	 * Last of four, so its index equals the column count.
	 */
	public static final String IS_DEFAULT	= "IS_DEFAULT" ;
	public static final int IS_DEFAULT_IDX	= 4 ;

}
