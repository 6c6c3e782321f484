/*
 * Names the EvernoteProperties table and its two columns, CONNECTOR_ID at position 1 and SHARD_ID
 * at position 2.
 */
package com.adventnet.cloudconnector;

public final class EVERNOTEPROPERTIES
{
	private EVERNOTEPROPERTIES(){}
	public static final String TABLE = "EvernoteProperties";

	public static final String CONNECTOR_ID = "CONNECTOR_ID";
	public static final int CONNECTOR_ID_IDX = 1;
	public static final String SHARD_ID = "SHARD_ID";
	public static final int SHARD_ID_IDX = 2;

}
