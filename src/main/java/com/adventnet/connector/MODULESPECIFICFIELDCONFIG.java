/*
 * Holds one table's name and its nine column names as string constants, each paired with an int
 * giving that column's position counted from 1, so code can name a column by string or by index.
 */
package com.adventnet.connector;

//---------------------------------------------------------------
//              TABLE  ModuleSpecificFieldConfig
//---------------------------------------------------------------


public final class MODULESPECIFICFIELDCONFIG
{
	/**
	 * Private and empty, which together with the final class means nothing can create or extend
	 * it.
	 */
	private MODULESPECIFICFIELDCONFIG ()
	{
	}

	public static final String TABLE = "ModuleSpecificFieldConfig";

	public static final String ID	= "ID" ;
	public static final int ID_IDX	= 1 ;

	public static final String FIELD_ID	= "FIELD_ID" ;
	public static final int FIELD_ID_IDX	= 2 ;

	public static final String ALL_FIELDS	= "ALL_FIELDS" ;
	public static final int ALL_FIELDS_IDX	= 3 ;

	public static final String COPY_TO_FIELD_ID	= "COPY_TO_FIELD_ID" ;
	public static final int COPY_TO_FIELD_ID_IDX	= 4 ;

	public static final String RETURNABLE	= "RETURNABLE" ;
	public static final int RETURNABLE_IDX	= 5 ;

	public static final String SEARCH_BOOST	= "SEARCH_BOOST" ;
	public static final int SEARCH_BOOST_IDX	= 6 ;

	public static final String HIGHLIGHT	= "HIGHLIGHT" ;
	public static final int HIGHLIGHT_IDX	= 7 ;

	public static final String CREATED_TIME	= "CREATED_TIME" ;
	public static final int CREATED_TIME_IDX	= 8 ;

	public static final String MODIFIED_TIME	= "MODIFIED_TIME" ;
	/**
	 * Last index is 9, equal to the column count.
	 */
	public static final int MODIFIED_TIME_IDX	= 9 ;

}
