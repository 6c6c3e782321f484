/*
 * Names the DRNodeInfoTable table and its two columns; with no ID column, DATA_NODE is index 1 and
 * RACK_NAME is index 2.
 */
package com.adventnet.zohosearch;

public final class DRNODEINFOTABLE
{
	
	private DRNODEINFOTABLE()
	{
	}
	public static final String TABLE = "DRNodeInfoTable";
	
	public static final String DATA_NODE = "DATA_NODE";
	public static final int DATA_NODE_IDX = 1;
	
	public static final String RACK_NAME = "RACK_NAME";
	public static final int RACK_NAME_IDX = 2;
	
}
