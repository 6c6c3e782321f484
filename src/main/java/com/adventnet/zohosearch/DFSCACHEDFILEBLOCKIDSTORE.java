/*
 * Holds the DFSCachedFileBlockIDStore table name and, for its seven columns, each column's name
 * with its position counting from 1.
 */
package com.adventnet.zohosearch;

/**
 * Column names and column indices of the DFSCachedFileBlockIDStore table.
 */
public final class DFSCACHEDFILEBLOCKIDSTORE
{
	private DFSCACHEDFILEBLOCKIDSTORE()
	{
	}
	public static final String TABLE                  = "DFSCachedFileBlockIDStore";
	/**
	 * Names and indices 1 to 7 repeat those of DFSBlockIDStore one for one, so a change to one
	 * layout leaves the other class out of step unless both are edited.
	 */
	public static final String INDEXSTOREID           = "INDEXSTOREID";
	public static final int INDEXSTOREID_IDX          = 1;
	public static final String SUB_DIR                = "SUB_DIR";
	public static final int SUB_DIR_IDX               = 2;
	public static final String PKID                   = "PKID";
	public static final int PKID_IDX                  = 3;
	public static final String SERVICE_NAME           = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX          = 4;
	public static final String BLOCK_ID               = "BLOCK_ID";
	public static final int BLOCK_ID_IDX              = 5;
	public static final String CREATED_TIME           = "CREATED_TIME";
	public static final int CREATED_TIME_IDX          = 6;
	public static final String IS_ENCRYPTED           = "IS_ENCRYPTED";
	public static final int IS_ENCRYPTED_IDX          = 7;
}
