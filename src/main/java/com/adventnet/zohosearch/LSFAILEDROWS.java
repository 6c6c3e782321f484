/*
 * Names the LSFailedRows table and its 32 columns as string constants, each paired with an int
 * position counted from 1 in declaration order. The class keeps no state, and nothing outside it
 * can create an instance, so callers only read its constants. Java copies compile-time constants
 * like these into every class that uses them, so a changed value takes effect only after those
 * classes are recompiled.
 */
package com.adventnet.zohosearch;

public final class LSFAILEDROWS {
	/**
	 * Private, so the class can only serve as a holder of constants and no caller can create an
	 * instance of it.
	 */
	private LSFAILEDROWS()
	{
	}
	/**
	 * The table name is written in mixed case, unlike the upper-case column names that follow it.
	 */
	public static final String TABLE= "LSFailedRows";

	/**
	 * Each column name string equals its constant's name, and each _IDX constant gives that column
	 * the next position, so CHANGE_ID is 1 and CHANGE_TIME is 2.
	 */
	public static final String CHANGE_ID= "CHANGE_ID";

	public static final int CHANGE_ID_IDX= 1;

	public static final String CHANGE_TIME= "CHANGE_TIME";

	public static final int CHANGE_TIME_IDX= 2;

	public static final String SOID= "SOID";

	public static final int SOID_IDX= 3;

	public static final String DOCID= "DOCID";

	public static final int DOCID_IDX= 4;

	public static final String EMAIL= "EMAIL";

	public static final int EMAIL_IDX= 5;

	public static final String PHONE= "PHONE";

	public static final int PHONE_IDX= 6;

	public static final String TITLE= "TITLE";

	public static final int TITLE_IDX= 7;

	public static final String EMBEDNAME= "EMBEDNAME";

	public static final int EMBEDNAME_IDX= 8;

	public static final String EMBEDID= "EMBEDID";

	public static final int EMBEDID_IDX= 9;

	public static final String OWNERNAME= "OWNERNAME";

	public static final int OWNERNAME_IDX= 10;

	public static final String OWNERID= "OWNERID";

	public static final int OWNERID_IDX= 11;

	public static final String PARTICIPANTS= "PARTICIPANTS";

	public static final int PARTICIPANTS_IDX= 12;

	public static final String CATEGORYID= "CATEGORYID";

	public static final int CATEGORYID_IDX= 13;

	public static final String CATEGORY= "CATEGORY";

	public static final int CATEGORY_IDX= 14;

	public static final String DEPARTMENTNAME= "DEPARTMENTNAME";

	public static final int DEPARTMENTNAME_IDX= 15;

	public static final String DEPARTMENTID= "DEPARTMENTID";

	public static final int DEPARTMENTID_IDX= 16;

	public static final String STATUS= "STATUS";

	public static final int STATUS_IDX= 17;

	public static final String QUESTION= "QUESTION";

	public static final int QUESTION_IDX= 18;

	public static final String TIME= "TIME";

	public static final int TIME_IDX= 19;

	public static final String VISITORINFO= "VISITORINFO";

	public static final int VISITORINFO_IDX= 20;

	public static final String ENTITYTYPE= "ENTITYTYPE";

	public static final int ENTITYTYPE_IDX= 21;

	public static final String CHID= "CHID";

	public static final int CHID_IDX= 22;

	public static final String DOC_CHANGE= "DOC_CHANGE";

	public static final int DOC_CHANGE_IDX= 23;

	public static final String TAG_CHANGE= "TAG_CHANGE";

	public static final int TAG_CHANGE_IDX= 24;

	public static final String META_CHANGE= "META_CHANGE";

	public static final int META_CHANGE_IDX= 25;

	public static final String DELETED= "DELETED";

	public static final int DELETED_IDX= 26;

	/**
	 * The value is kept exactly as written; it is one column among the others, at position 27.
	 */
	public static final String T121T= "T121T";

	public static final int T121T_IDX= 27;

	public static final String DOCTYPE= "DOCTYPE";

	public static final int DOCTYPE_IDX= 28;

	public static final String VISITID= "VISITID";

	public static final int VISITID_IDX= 29;

	/**
	 * The last three columns sit at 30, 31 and 32, so a column added anywhere before them would
	 * move each of these positions up by one.
	 */
	public static final String FAIL_PROCESSED= "FAIL_PROCESSED";

	public static final int FAIL_PROCESSED_IDX= 30;

	public static final String FAILED_TIME= "FAILED_TIME";

	public static final int FAILED_TIME_IDX= 31;

	public static final String ERROR_CODE= "ERROR_CODE";

	public static final int ERROR_CODE_IDX= 32;

}
