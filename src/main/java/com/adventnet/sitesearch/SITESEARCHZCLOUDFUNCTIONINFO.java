package com.adventnet.sitesearch;

/**
 * <p> Table used to store the functions for each repositories registered in the
 * cloud </p>
 * <p>
 * SITESEARCHZCLOUDFUNCTIONINFO is an MetaDataTable which has
 *
 * Column Information <br>
 * <ul>
 * <li>FUNCTION_ID-    </li>
 * <li>ZCLOUD_ORG_ID-    </li>
 * <li>REPOSITORY_NAME-    </li>
 * <li>FUNCTION_NAME-    </li>
 * <li>MICRO_SERVICE_ID-   micro service id of the construct function  </li>
 * </ul>
 * </p>
 * */
public final class SITESEARCHZCLOUDFUNCTIONINFO {
	/**
	 * <p>
	 * This variable denotes the table name for the MetaData Table
	 * SITESEARCHZCLOUDFUNCTIONINFO
	 * </p>
	 */
	public static final String TABLE = "SiteSearchZCloudFunctionInfo";
	/**
	 * <br>
	 * This variable denotes the Column FUNCTION_ID of the type BIGINT<br>
	 * <ul>
	 * <li>Associated Table : SiteSearchZCloudFunctionInfo</li>
	 * </ul>
	 *
	 */
	public static final String FUNCTION_ID = "FUNCTION_ID";
	/**
	 * Positions run from 1 to 5 in declaration order and must match the table definition.
	 */
	public static final int FUNCTION_ID_IDX = 1;
	/**
	 * <br>
	 * This variable denotes the Column ZCLOUD_ORG_ID of the type BIGINT<br>
	 * <ul>
	 * <li>Associated Table : SiteSearchZCloudFunctionInfo</li>
	 * <li>Associated Column : SITESEARCHZCLOUDORGINFO</li>
	 * </ul>
	 *
	 */
	public static final String ZCLOUD_ORG_ID = "ZCLOUD_ORG_ID";
	/**
	 * ZCLOUD_ORG_ID refers to SITESEARCHZCLOUDORGINFO, so each function row belongs to one
	 * organization record there.
	 */
	public static final int ZCLOUD_ORG_ID_IDX = 2;
	/**
	 * <br>
	 * This variable denotes the Column REPOSITORY_NAME of the type VARCHAR<br>
	 * <ul>
	 * <li>Associated Table : SiteSearchZCloudFunctionInfo</li>
	 * </ul>
	 *
	 */
	public static final String REPOSITORY_NAME = "REPOSITORY_NAME";
	public static final int REPOSITORY_NAME_IDX = 3;
	/**
	 * <br>
	 * This variable denotes the Column FUNCTION_NAME of the type VARCHAR<br>
	 * <ul>
	 * <li>Associated Table : SiteSearchZCloudFunctionInfo</li>
	 * </ul>
	 *
	 */
	public static final String FUNCTION_NAME = "FUNCTION_NAME";
	public static final int FUNCTION_NAME_IDX = 4;
	/**
	 * <br>
	 * This variable denotes the Column MICRO_SERVICE_ID of the type BIGINT<br>
	 * <ul>
	 * <li>Associated Table : SiteSearchZCloudFunctionInfo</li>
	 * </ul>
	 * micro service id of the construct function
	 *
	 */
	public static final String MICRO_SERVICE_ID = "MICRO_SERVICE_ID";
	/**
	 * MICRO_SERVICE_ID is a BIGINT and the last column, at position 5.
	 */
	public static final int MICRO_SERVICE_ID_IDX = 5;

	/**
	 * Private constructor keeps this constant holder from being instantiated.
	 */
	private SITESEARCHZCLOUDFUNCTIONINFO() {
	}

}
