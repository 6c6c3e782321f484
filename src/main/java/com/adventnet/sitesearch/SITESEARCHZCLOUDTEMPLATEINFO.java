package com.adventnet.sitesearch;

/**
 * <p> Table used to store the template for each repositories registered in the
 * cloud </p>
 * <p>
 * SITESEARCHZCLOUDTEMPLATEINFO is an MetaDataTable which has
 *
 * Column Information <br>
 * <ul>
 * <li>FUNCTION_ID-    </li>
 * <li>TEMPLATE_ID-    </li>
 * </ul>
 * </p>
 * */
public final class SITESEARCHZCLOUDTEMPLATEINFO {
	/**
	 * <p>
	 * This variable denotes the table name for the MetaData Table
	 * SITESEARCHZCLOUDTEMPLATEINFO
	 * </p>
	 */
	public static final String TABLE = "SiteSearchZCloudTemplateInfo";
	/**
	 * <br>
	 * This variable denotes the Column FUNCTION_ID of the type BIGINT<br>
	 * <ul>
	 * <li>Associated Table : SiteSearchZCloudTemplateInfo</li>
	 * </ul>
	 *
	 */
	public static final String FUNCTION_ID = "FUNCTION_ID";
	/**
	 * FUNCTION_ID has the same column name as in SiteSearchZCloudFunctionInfo. TEMPLATE_ID at 2 is
	 * a VARCHAR, not a numeric id.
	 */
	public static final int FUNCTION_ID_IDX = 1;
	/**
	 * <br>
	 * This variable denotes the Column TEMPLATE_ID of the type VARCHAR<br>
	 * <ul>
	 * <li>Associated Table : SiteSearchZCloudTemplateInfo</li>
	 * </ul>
	 *
	 */
	public static final String TEMPLATE_ID = "TEMPLATE_ID";
	public static final int TEMPLATE_ID_IDX = 2;

	/**
	 * Private constructor keeps this constant holder from being instantiated.
	 */
	private SITESEARCHZCLOUDTEMPLATEINFO() {
	}

}
