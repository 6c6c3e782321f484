package com.adventnet.sitesearch;

/**
 * <p> SITESEARCHVIDEOCONFIGTABLE is an MetaDataTable which has
 *
 * Column Information <br>
 * <ul>
 * <li> VIDEO_CONFIG_ID-    </li>
 * <li> DOMAIN_ID-    </li>
 * <li> PLATFORM_TYPE-    </li>
 * <li> API_KEY- API key for youtube platform   </li>
 * <li> IS_INDEX_ENABLE-It denotes that the configuration for indexing youtube video are done or not   </li>
 * </ul>
 * </p>
 * */

public final class SITESEARCHVIDEOCONFIGTABLE 
{
    /**
     * Not instantiable; holds the names and 1-based positions 1 to 5 of the
     * SiteSearchVideoConfigTable columns.
     */
    private SITESEARCHVIDEOCONFIGTABLE()
    {
    }

    /**
     * <p> This variable denotes the table name for the MetaData Table SITESEARCHVIDEOCONFIGTABLE</p>
     */
	public static final String TABLE ="SiteSearchVideoConfigTable";
     /**
     * <br> This variable denotes the Column VIDEO_CONFIG_ID  of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchVideoConfigTable </li>
     * <li>Associated Column : SITESEARCHVIDEOSOURCE</li>
     * </ul>
     *
     */
	public static final String VIDEO_CONFIG_ID      ="VIDEO_CONFIG_ID";
    /**
     * VIDEO_CONFIG_ID refers to SITESEARCHVIDEOSOURCE and DOMAIN_ID refers to SITESEARCHDOMAIN.
     * Each row therefore ties a video source configuration to one domain.
     */
    public static final int VIDEO_CONFIG_ID_IDX    =1;
     /**
     * <br> This variable denotes the Column DOMAIN_ID  of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchVideoConfigTable </li>
     * <li>Associated Column : SITESEARCHDOMAIN</li>
     * </ul>
     *
     */
	public static final String DOMAIN_ID            ="DOMAIN_ID";
    public static final int DOMAIN_ID_IDX          =2;
     /**
     * <br> This variable denotes the Column PLATFORM_TYPE  of the type VARCHAR<br>
     * <ul>
     * <li>Associated Table : SiteSearchVideoConfigTable </li>
     * </ul>
     *
     */
	public static final String PLATFORM_TYPE         ="PLATFORM_TYPE";
    public static final int PLATFORM_TYPE_IDX        =3;
     /**
     * <br> This variable denotes the Column API_KEY  of the type VARCHAR<br>
     * <ul>
     * <li>Associated Table : SiteSearchVideoConfigTable </li>
     * </ul>
     *  API key for youtube platform  
     *
     */
	public static final String API_KEY              ="API_KEY";
    /**
     * API_KEY at position 4 is a VARCHAR holding the API key described for the video platform.
     * PLATFORM_TYPE at 3 is also VARCHAR.
     */
    public static final int API_KEY_IDX            =4;
     /**
     * <br> This variable denotes the Column IS_INDEX_ENABLE  of the type BOOLEAN<br>
     * <ul>
     * <li>Associated Table : SiteSearchVideoConfigTable </li>
     * </ul>
     *It denotes that the configuration for indexing youtube video are done or not  
     *
     */
	public static final String IS_INDEX_ENABLE      ="IS_INDEX_ENABLE";
    /**
     * IS_INDEX_ENABLE is the BOOLEAN at position 5 and the last column. It marks whether video
     * indexing has been configured.
     */
    public static final int IS_INDEX_ENABLE_IDX    =5;


}
