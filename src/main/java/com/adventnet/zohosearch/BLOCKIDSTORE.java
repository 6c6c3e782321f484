/*
 * Names the BlockIDStore table and its four columns as string constants, each with an index from 1
 * to 4 in declaration order.
 */
package com.adventnet.zohosearch;

public final class BLOCKIDSTORE {
	private BLOCKIDSTORE() {

	}

	public static final String TABLE = "BlockIDStore"; // NO I18N
	public static final String INDEXSTOREID = "INDEXSTOREID"; // NO I18N
	public static final int INDEXSTOREID_IDX = 1;
	/**
	 * PKID is index 2 here but 3 in BACKOFFICECHANGECOLLECTOR, while SERVICE_NAME below is at
	 * index 3 as in APPENDINDEXTOKEN.
	 */
	public static final String PKID = "PKID"; // NO I18N
	public static final int PKID_IDX = 2;
	public static final String SERVICE_NAME = "SERVICE_NAME"; // NO I18N
	public static final int SERVICE_NAME_IDX = 3;
	public static final String BLOCK_ID = "BLOCK_ID"; // NO I18N
	public static final int BLOCK_ID_IDX = 4;

}
