package com.adventnet.sitesearch;

/**
 * <p> Table used to store the history of total count of re-indexed data for each
 * domain.</p>
 * <p> SITESEARCHREINDEXHISTORY is an MetaDataTable which has
 *
 * Column Information <br>
 * <ul>
 * <li> HISTORY_ID-    </li>
 * <li> DOMAIN_ID-    </li>
 * <li> SUCCESS_COUNT-    </li>
 * <li> MODIFIED_COUNT-    </li>
 * <li> FAILURE_COUNT-    </li>
 * <li> VIDEO_SUCCESS_COUNT-    </li>
 * <li> VIDEO_FAILURE_COUNT-    </li>
 * <li> STATE-    </li>
 * <li> START_TIME-Starting time of indexing    </li>
 * <li> SITEMAP_EXTRACTION_TIME-    </li>
 * <li> PARSING_START_TIME-Starting time of parsing   </li>
 * <li> PARSING_END_TIME-Ending time of parsing    </li>
 * <li> END_TIME-Ending time of indexing    </li>
 * <li> TOTAL_COUNT-    </li>
 * <li> NON_MODIFIED_COUNT-    </li>
 * <li> JOB_TYPE-    </li>
 * </ul>
 * </p>
 * */

public final class SITESEARCHREINDEXHISTORY 
{
    /**
     * Private constructor: this class only carries column names and positions, so it is never
     * instantiated.
     */
    private SITESEARCHREINDEXHISTORY()
    {
    }

    /**
     * <p> This variable denotes the table name for the MetaData Table SITESEARCHREINDEXHISTORY</p>
     */
	public static final String TABLE ="SiteSearchReindexHistory";
     /**
     * <br> This variable denotes the Column HISTORY_ID  of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchReindexHistory </li>
     * <li>Associated Column : SITESEARCHREINDEXJOBDETAILS</li>
     * </ul>
     *
     */
	public static final String HISTORY_ID           ="HISTORY_ID";
    /**
     * Each _IDX value is the 1-based position of its column in SiteSearchReindexHistory. The
     * sixteen positions run from 1 to 16 without gaps, in the order declared here, so inserting a
     * column means renumbering every index after it.
     */
    public static final int HISTORY_ID_IDX          =1;
     /**
     * <br> This variable denotes the Column DOMAIN_ID  of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchReindexHistory </li>
     * <li>Associated Column : SITESEARCHDOMAIN</li>
     * </ul>
     *
     */
	public static final String DOMAIN_ID            ="DOMAIN_ID";
    /**
     * DOMAIN_ID is at position 2 and refers to SITESEARCHDOMAIN, so each history row belongs to
     * one domain.
     */
    public static final int DOMAIN_ID_IDX          =2;
     /**
     * <br> This variable denotes the Column SUCCESS_COUNT  of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchReindexHistory </li>
     * </ul>
     *
     */
	public static final String SUCCESS_COUNT        ="SUCCESS_COUNT";
    public static final int SUCCESS_COUNT_IDX      =3;
     /**
     * <br> This variable denotes the Column MODIFIED_COUNT  of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchReindexHistory </li>
     * </ul>
     *
     */
	public static final String MODIFIED_COUNT       ="MODIFIED_COUNT";
    public static final int MODIFIED_COUNT_IDX     =4;
     /**
     * <br> This variable denotes the Column FAILURE_COUNT  of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchReindexHistory </li>
     * </ul>
     *
     */
	public static final String FAILURE_COUNT        ="FAILURE_COUNT";
    public static final int FAILURE_COUNT_IDX      =5;
     /**
     * <br> This variable denotes the Column VIDEO_SUCCESS_COUNT  of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchReindexHistory </li>
     * </ul>
     *
     */
	public static final String VIDEO_SUCCESS_COUNT        ="VIDEO_SUCCESS_COUNT";
    /**
     * The video counts sit at 6 and 7, between FAILURE_COUNT and STATE, not beside the other
     * counts at 14 and 15.
     */
    public static final int VIDEO_SUCCESS_COUNT_IDX      =6;
     /**
     * <br> This variable denotes the Column VIDEO_FAILURE_COUNT  of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchReindexHistory </li>
     * </ul>
     *
     */
	public static final String VIDEO_FAILURE_COUNT        ="VIDEO_FAILURE_COUNT";
    public static final int VIDEO_FAILURE_COUNT_IDX      =7;
     /**
     * <br> This variable denotes the Column STATE  of the type INTEGER<br>
     * <ul>
     * <li>Associated Table : SiteSearchReindexHistory </li>
     * </ul>
     *
     */
	public static final String STATE                ="STATE";
    /**
     * STATE is an INTEGER code. The values it takes are not defined in this class.
     */
    public static final int STATE_IDX              =8;
     /**
     * <br> This variable denotes the Column START_TIME  of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchReindexHistory </li>
     * </ul>
     * Starting time of indexing   
     *
     */
	public static final String START_TIME           ="START_TIME";
    /**
     * The five time columns at positions 9 to 13 are BIGINT, not date types. START_TIME and
     * END_TIME bracket indexing, and PARSING_START_TIME and PARSING_END_TIME bracket parsing.
     */
    public static final int START_TIME_IDX         =9;
     /**
     * <br> This variable denotes the Column SITEMAP_EXTRACTION_TIME  of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchReindexHistory </li>
     * </ul>
     *
     */
	public static final String SITEMAP_EXTRACTION_TIME ="SITEMAP_EXTRACTION_TIME";
    public static final int SITEMAP_EXTRACTION_TIME_IDX =10;

     /**
     * <br> This variable denotes the Column PARSING_START_TIME  of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchReindexHistory </li>
     * </ul>
     * Starting time of parsing   
     *
     */
	public static final String PARSING_START_TIME           ="PARSING_START_TIME";
    public static final int PARSING_START_TIME_IDX         =11;
     /**
     * <br> This variable denotes the Column PARSING_END_TIME  of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchReindexHistory </li>
     * </ul>
     * Ending time of parsing   
     *
     */
	public static final String PARSING_END_TIME           ="PARSING_END_TIME";
    public static final int PARSING_END_TIME_IDX         =12;
     /**
     * <br> This variable denotes the Column END_TIME  of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchReindexHistory </li>
     * </ul>
     * Ending time of indexing   
     *
     */
	public static final String END_TIME             ="END_TIME";
    public static final int END_TIME_IDX           =13;
     /**
     * <br> This variable denotes the Column TOTAL_COUNT  of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchReindexHistory </li>
     * </ul>
     *
     */
	public static final String TOTAL_COUNT          ="TOTAL_COUNT";
    /**
     * TOTAL_COUNT and NON_MODIFIED_COUNT come after END_TIME, at 14 and 15. They are apart from
     * SUCCESS_COUNT and MODIFIED_COUNT at 3 and 4.
     */
    public static final int TOTAL_COUNT_IDX        =14;
     /**
     * <br> This variable denotes the Column NON_MODIFIED_COUNT  of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchReindexHistory </li>
     * </ul>
     *
     */
	public static final String NON_MODIFIED_COUNT   ="NON_MODIFIED_COUNT";
    public static final int NON_MODIFIED_COUNT_IDX =15;
     /**
     * <br> This variable denotes the Column JOB_TYPE  of the type VARCHAR<br>
     * <ul>
     * <li>Associated Table : SiteSearchReindexHistory </li>
     * </ul>
     *
     */
	public static final String JOB_TYPE              ="JOB_TYPE";
    /**
     * JOB_TYPE is the last column, at 16, and the only VARCHAR here. Every other column is BIGINT
     * or INTEGER.
     */
    public static final int JOB_TYPE_IDX             =16;
	
  

}
