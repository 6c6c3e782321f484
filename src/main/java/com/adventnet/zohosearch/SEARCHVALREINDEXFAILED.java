/*
 * Holds the SearchValReIndexFailed table name and five column names, each string paired with an
 * int index from 1 to 5 in the order they are declared.
 */
package com.adventnet.zohosearch;

public final class SEARCHVALREINDEXFAILED {
	private SEARCHVALREINDEXFAILED(){}
	public static final String TABLE = "SearchValReIndexFailed";
	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	public static final String ERROR_TIME = "ERROR_TIME";
	public static final int ERROR_TIME_IDX = 2;
	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 3;
	public static final String TYPE = "TYPE";
	public static final int TYPE_IDX = 4;
	public static final String DOCUMENT_ID = "DOCUMENT_ID";
	public static final int DOCUMENT_ID_IDX = 5;
}
