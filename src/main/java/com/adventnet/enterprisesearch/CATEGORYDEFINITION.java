/*
 * Holds one table's name and ten column names as string constants, each paired with an int
 * position from 1 to 10; the strings match their constants' names and the positions follow
 * declaration order.
 */
package com.adventnet.enterprisesearch;

//---------------------------------------------------------------
//              TABLE  CategoryDefinition
//---------------------------------------------------------------


public final class CATEGORYDEFINITION
{
	/**
	 * Private, so no instance of this constant holder can be made from outside.
	 */
	private CATEGORYDEFINITION ()
	{
	}

	public static final String TABLE = "CategoryDefinition";

	public static final String CATEGORY_ID	= "CATEGORY_ID" ;
	public static final int CATEGORY_ID_IDX	= 1 ;

	/**
	 * Placed at 2 here, while the same column name is at 1 in the CategoryGroupInfo holder.
	 */
	public static final String CATEGORY_GROUP_ID	= "CATEGORY_GROUP_ID" ;
	public static final int CATEGORY_GROUP_ID_IDX	= 2 ;

	public static final String CATEGORY_FIELD_ID	= "CATEGORY_FIELD_ID" ;
	public static final int CATEGORY_FIELD_ID_IDX	= 3 ;

	public static final String CATEGORY_FIELD	= "CATEGORY_FIELD" ;
	public static final int CATEGORY_FIELD_IDX	= 4 ;

	public static final String DISPLAY_NAME	= "DISPLAY_NAME" ;
	public static final int DISPLAY_NAME_IDX	= 5 ;

	public static final String CRITERIA_VALUE	= "CRITERIA_VALUE" ;
	public static final int CRITERIA_VALUE_IDX	= 6 ;

	public static final String CATEGORY_TYPE	= "CATEGORY_TYPE" ;
	public static final int CATEGORY_TYPE_IDX	= 7 ;

	public static final String SORT_ORDER	= "SORT_ORDER" ;
	public static final int SORT_ORDER_IDX	= 8 ;

	public static final String NO_OF_FACET_VALUES	= "NO_OF_FACET_VALUES" ;
	public static final int NO_OF_FACET_VALUES_IDX	= 9 ;

	/**
	 * At 10, the highest index, which also equals the column count.
	 */
	public static final String PARENT_ID	= "PARENT_ID" ;
	public static final int PARENT_ID_IDX	= 10 ;

}
