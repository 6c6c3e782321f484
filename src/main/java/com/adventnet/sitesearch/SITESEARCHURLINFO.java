package com.adventnet.sitesearch;

/**
 * <p> Table used to store the crawl url information.
 * </p>
 * <p>
 * SITESEARCHURLINFO is an MetaDataTable which has
 *
 * Column Information <br>
 * <ul>
 * <li>URL_ID- auto generated row id. </li>
 * <li>URL_TYPE-Denotes the type of url. </li>
 * <li>DOMAIN_ID-    </li>
 * <li>PARENT_URL_ID-- Not used - replaced with FILE_ID    </li>
 * <li>CRAWL_DEPTH-    </li>
 * <li>URL- total URL string(w/Parma)    </li>
 * <li>URL_HASH-    </li>
 * <li>STATE-    </li>
 * <li>LIVE_INDEX_PROCESSED_STATE-    </li>
 * <li>ERROR_CODE-error code for url   </li>
 * <li>ERROR_TIME-- Not used.    </li>
 * <li>URL_MODIFIED_TIME-Url modified time of the url in content base url
 * source.    </li>
 * <li>ETAG-ETAG of the crawled file.   For Development, It may be used to store
 * the some Misc info </li>
 * <li>FILE_ID-file id of the crawled file.     </li>
 * </ul>
 * */
public final class SITESEARCHURLINFO {
    /**
     * <p>
     * This variable denotes the table name for the MetaData Table
     * SITESEARCHURLINFO
     * </p>
     */
    public static final String TABLE = "SiteSearchUrlInfo";
    /**
     * <br>
     * This variable denotes the Column URL_ID of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchUrlInfo</li>
     * </ul>
     * auto generated row id.
     *
     */
    public static final String URL_ID = "URL_ID";
    /**
     * Column positions are 1-based and run from 1 to 14 in declaration order. They must match the
     * table definition exactly.
     */
    public static final int URL_ID_IDX = 1;
    /**
     * <br>
     * This variable denotes the Column URL_TYPE of the type VARCHAR<br>
     * <ul>
     * <li>Associated Table : SiteSearchUrlInfo</li>
     * </ul>
     * Denotes the type of url.
     *
     */
    public static final String URL_TYPE = "URL_TYPE";
    public static final int URL_TYPE_IDX = 2;
    /**
     * <br>
     * This variable denotes the Column DOMAIN_ID of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchUrlInfo</li>
     * <li>Associated Column : SITESEARCHDOMAIN</li>
     * </ul>
     *
     */
    public static final String DOMAIN_ID = "DOMAIN_ID";
    public static final int DOMAIN_ID_IDX = 3;
    /**
     * <br>
     * This variable denotes the Column PARENT_URL_ID of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchUrlInfo</li>
     * </ul>
     * Not used - replaced with FILE_ID
     *
     */
    public static final String PARENT_URL_ID = "PARENT_URL_ID";
    /**
     * PARENT_URL_ID is described as unused and replaced by FILE_ID at 14, yet it still holds
     * position 4. Dropping it would shift every index from 5 to 14.
     */
    public static final int PARENT_URL_ID_IDX = 4;
    /**
     * <br>
     * This variable denotes the Column CRAWL_DEPTH of the type INTEGER<br>
     * <ul>
     * <li>Associated Table : SiteSearchUrlInfo</li>
     * </ul>
     *
     */
    public static final String CRAWL_DEPTH = "CRAWL_DEPTH";
    public static final int CRAWL_DEPTH_IDX = 5;
    /**
     * <br>
     * This variable denotes the Column URL of the type VARCHAR<br>
     * <ul>
     * <li>Associated Table : SiteSearchUrlInfo</li>
     * </ul>
     * total URL string(w/Parma)
     *
     */
    public static final String URL = "URL";
    public static final int URL_IDX = 6;
    /**
     * <br>
     * This variable denotes the Column URL_HASH of the type VARCHAR<br>
     * <ul>
     * <li>Associated Table : SiteSearchUrlInfo</li>
     * </ul>
     *
     */
    public static final String URL_HASH = "URL_HASH";
    /**
     * URL_HASH is a VARCHAR kept next to URL at position 6. How the hash is computed is not set in
     * this class.
     */
    public static final int URL_HASH_IDX = 7;
    /**
     * <br>
     * This variable denotes the Column STATE of the type INTEGER<br>
     * <ul>
     * <li>Associated Table : SiteSearchUrlInfo</li>
     * </ul>
     *
     */
    public static final String STATE = "STATE";
    /**
     * STATE and LIVE_INDEX_PROCESSED_STATE are separate INTEGER columns at 8 and 9. A URL's crawl
     * state and its live-index state are therefore tracked apart.
     */
    public static final int STATE_IDX = 8;
    /**
     * <br>
     * This variable denotes the Column LIVE_INDEX_PROCESSED_STATE of the type
     * INTEGER<br>
     * <ul>
     * <li>Associated Table : SiteSearchUrlInfo</li>
     * </ul>
     *
     */
    public static final String LIVE_INDEX_PROCESSED_STATE = "LIVE_INDEX_PROCESSED_STATE";
    public static final int LIVE_INDEX_PROCESSED_STATE_IDX = 9;
    /**
     * <br>
     * This variable denotes the Column ERROR_CODE of the type VARCHAR<br>
     * <ul>
     * <li>Associated Table : SiteSearchUrlInfo</li>
     * </ul>
     * error code for url
     *
     */
    public static final String ERROR_CODE = "ERROR_CODE";
    /**
     * ERROR_CODE is a VARCHAR, not a number. ERROR_TIME at 11 is described as unused.
     */
    public static final int ERROR_CODE_IDX = 10;
    /**
     * <br>
     * This variable denotes the Column ERROR_TIME of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchUrlInfo</li>
     * </ul>
     * Not used.
     *
     */
    public static final String ERROR_TIME = "ERROR_TIME";
    public static final int ERROR_TIME_IDX = 11;
    /**
     * <br>
     * This variable denotes the Column URL_MODIFIED_TIME of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchUrlInfo</li>
     * </ul>
     * Url modified time of the url in content base url source.
     *
     */
    public static final String URL_MODIFIED_TIME = "URL_MODIFIED_TIME";
    public static final int URL_MODIFIED_TIME_IDX = 12;
    /**
     * <br>
     * This variable denotes the Column ETAG of the type VARCHAR<br>
     * <ul>
     * <li>Associated Table : SiteSearchUrlInfo</li>
     * </ul>
     * ETAG of the crawled file. For Development, It may be used to store the
     * some Misc info
     *
     */
    public static final String ETAG = "ETAG";
    /**
     * ETAG holds the crawled file's ETag, but its description also allows miscellaneous text. Do
     * not read it as a pure ETag.
     */
    public static final int ETAG_IDX = 13;
    /**
     * <br>
     * This variable denotes the Column FILE_ID of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchUrlInfo</li>
     * <li>Associated Column : SITESEARCHFILEINFO</li>
     * </ul>
     * file id of the crawled file.
     *
     */
    public static final String FILE_ID = "FILE_ID";
    /**
     * FILE_ID is the last column, at 14, and refers to SITESEARCHFILEINFO. It takes over the role
     * described for PARENT_URL_ID.
     */
    public static final int FILE_ID_IDX = 14;

    /**
     * Private constructor keeps this constant holder from being instantiated.
     */
    private SITESEARCHURLINFO() {
    }
}
