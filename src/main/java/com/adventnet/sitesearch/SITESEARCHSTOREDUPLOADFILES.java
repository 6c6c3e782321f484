package com.adventnet.sitesearch;

/**
 * <p> SITESEARCHSTOREDUPLOADFILES is an MetaDataTable which has
 *
 * Column Information <br>
 * <ul>
 * <li> FILE_ID-    </li>
 * <li> DFS_BLOCK_ID-    </li>
 * <li> DFS_FILE_NAME-    </li>
 * </ul>
 * </p>
 * */

public final class SITESEARCHSTOREDUPLOADFILES 
{
    /**
     * Not instantiable; holds the names and 1-based positions of the three
     * SiteSearchStoredUploadFiles columns.
     */
    private SITESEARCHSTOREDUPLOADFILES()
    {
    }

    /**
     * <p> This variable denotes the table name for the MetaData Table SITESEARCHSTOREDUPLOADFILES</p>
     */
	public static final String TABLE ="SiteSearchStoredUploadFiles";
     /**
     * <br> This variable denotes the Column FILE_ID  of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchStoredUploadFiles </li>
     * </ul>
     *
     */
	public static final String FILE_ID              ="FILE_ID";
    public static final int FILE_ID_IDX            =1;
     /**
     * <br> This variable denotes the Column DFS_BLOCK_ID  of the type BIGINT<br>
     * <ul>
     * <li>Associated Table : SiteSearchStoredUploadFiles </li>
     * <li>Associated Column : DFSPROVIDER</li>
     * </ul>
     *
     */
	public static final String DFS_BLOCK_ID         ="DFS_BLOCK_ID";
    /**
     * DFS_BLOCK_ID at position 2 refers to DFSPROVIDER. FILE_ID at 1 and DFS_FILE_NAME at 3 list
     * no referenced table.
     */
    public static final int DFS_BLOCK_ID_IDX       =2;
     /**
     * <br> This variable denotes the Column DFS_FILE_NAME  of the type VARCHAR<br>
     * <ul>
     * <li>Associated Table : SiteSearchStoredUploadFiles </li>
     * </ul>
     *
     */
	public static final String DFS_FILE_NAME        ="DFS_FILE_NAME";
    public static final int DFS_FILE_NAME_IDX      =3;
	
  

}
