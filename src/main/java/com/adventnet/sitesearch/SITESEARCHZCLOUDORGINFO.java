package com.adventnet.sitesearch;

/**
 * <p> Table used to store the organization information for each repositories
 * registered in the cloud </p>
 * <p>
 * SITESEARCHZCLOUDORGINFO is an MetaDataTable which has
 *
 * Column Information <br>
 * <ul>
 * <li>ZCLOUD_ORG_ID-    </li>
 * <li>ZCLOUD_DOMAIN_ID-    </li>
 * <li>ZCLOUD_DOMAIN_NAME-    </li>
 * <li>REFRESH_TOKEN-    </li>
 * <li>ACCESS_TOKEN-    </li>
 * <li>TOKEN_GENERATED_TIME- token generated time.    </li>
 * </ul>
 * </p>
 * */
public final class SITESEARCHZCLOUDORGINFO {
	/**
	 * <p>
	 * This variable denotes the table name for the MetaData Table
	 * SITESEARCHZCLOUDORGINFO
	 * </p>
	 */
	public static final String TABLE = "SiteSearchZCloudOrgInfo";
	/**
	 * <br>
	 * This variable denotes the Column ZCLOUD_ORG_ID of the type BIGINT<br>
	 * <ul>
	 * <li>Associated Table : SiteSearchZCloudOrgInfo</li>
	 * </ul>
	 *
	 */
	public static final String ZCLOUD_ORG_ID = "ZCLOUD_ORG_ID";
	/**
	 * ZCLOUD_ORG_ID is the BIGINT key that SiteSearchZCloudFunctionInfo.ZCLOUD_ORG_ID refers to.
	 */
	public static final int ZCLOUD_ORG_ID_IDX = 1;
	/**
	 * <br>
	 * This variable denotes the Column ZCLOUD_DOMAIN_ID of the type VARCHAR<br>
	 * <ul>
	 * <li>Associated Table : SiteSearchZCloudOrgInfo</li>
	 * </ul>
	 *
	 */
	public static final String ZCLOUD_DOMAIN_ID = "ZCLOUD_DOMAIN_ID";
	/**
	 * ZCLOUD_DOMAIN_ID is a VARCHAR, unlike the BIGINT ZCLOUD_ORG_ID, so it is stored and compared
	 * as text.
	 */
	public static final int ZCLOUD_DOMAIN_ID_IDX = 2;
	/**
	 * <br>
	 * This variable denotes the Column ZCLOUD_DOMAIN_NAME of the type VARCHAR<br>
	 * <ul>
	 * <li>Associated Table : SiteSearchZCloudOrgInfo</li>
	 * </ul>
	 *
	 */
	public static final String ZCLOUD_DOMAIN_NAME = "ZCLOUD_DOMAIN_NAME";
	public static final int ZCLOUD_DOMAIN_NAME_IDX = 3;
	/**
	 * <br>
	 * This variable denotes the Column REFRESH_TOKEN of the type VARCHAR<br>
	 * <ul>
	 * <li>Associated Table : SiteSearchZCloudOrgInfo</li>
	 * </ul>
	 *
	 */
	public static final String REFRESH_TOKEN = "REFRESH_TOKEN";
	/**
	 * Both tokens are VARCHAR, at positions 4 and 5. TOKEN_GENERATED_TIME at 6 records when they
	 * were generated.
	 */
	public static final int REFRESH_TOKEN_IDX = 4;
	/**
	 * <br>
	 * This variable denotes the Column ACCESS_TOKEN of the type VARCHAR<br>
	 * <ul>
	 * <li>Associated Table : SiteSearchZCloudOrgInfo</li>
	 * </ul>
	 *
	 */
	public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
	public static final int ACCESS_TOKEN_IDX = 5;
	/**
	 * <br>
	 * This variable denotes the Column TOKEN_GENERATED_TIME of the type BIGINT<br>
	 * <ul>
	 * <li>Associated Table : SiteSearchZCloudOrgInfo</li>
	 * </ul>
	 * token generated time.
	 *
	 */
	public static final String TOKEN_GENERATED_TIME = "TOKEN_GENERATED_TIME";
	/**
	 * TOKEN_GENERATED_TIME is a BIGINT, not a date type.
	 */
	public static final int TOKEN_GENERATED_TIME_IDX = 6;

	/**
	 * Private constructor keeps this constant holder from being instantiated.
	 */
	private SITESEARCHZCLOUDORGINFO() {
	}

}
