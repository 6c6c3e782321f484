/*
 * Names the ExternalConnectorModuleInfo table and four columns, each paired with its position from
 * 1 to 4.
 */
package com.adventnet.cloudconnector;

public final class EXTERNALCONNECTORMODULEINFO
{
	private EXTERNALCONNECTORMODULEINFO(){}
	public static final String TABLE = "ExternalConnectorModuleInfo";

	public static final String MODULE_ID = "MODULE_ID";
	public static final int MODULE_ID_IDX = 1;
	/**
	 * CONNECTOR_ID is position 2 here, because MODULE_ID holds position 1.
	 */
	public static final String CONNECTOR_ID = "CONNECTOR_ID";
	public static final int CONNECTOR_ID_IDX = 2;
	public static final String MODULE_NAME = "MODULE_NAME";
	public static final int MODULE_NAME_IDX = 3;
	public static final String MODULE_DISPLAY_NAME = "MODULE_DISPLAY_NAME";
	public static final int MODULE_DISPLAY_NAME_IDX = 4;

}
