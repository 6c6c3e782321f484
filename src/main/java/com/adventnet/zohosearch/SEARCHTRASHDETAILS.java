/*
 * Holds the SearchTrashDetails table name and six column names, each with an int index from 1 to 6
 * following declaration order.
 */
package com.adventnet.zohosearch;

public final class SEARCHTRASHDETAILS {
	private SEARCHTRASHDETAILS(){}
	/**
	 * TABLE is spelled in mixed case while the class name is upper case, so an exact name
	 * comparison must use this value, not the class name.
	 */
	public static final String TABLE = "SearchTrashDetails";
	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	public static final String STORE_NAME = "STORE_NAME";
	public static final int STORE_NAME_IDX = 2;
	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 3;
	public static final String TRASH_TIME = "TRASH_TIME";
	public static final int TRASH_TIME_IDX = 4;
	public static final String DELETE_STATUS = "DELETE_STATUS";
	public static final int DELETE_STATUS_IDX = 5;
	public static final String TRASH_TYPE = "TRASH_TYPE";
	public static final int TRASH_TYPE_IDX = 6;
}
