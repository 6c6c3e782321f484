/*
 * Names the "ChemStudioChangeCollector" table and its nine columns, each as a name string followed
 * by its 1-based index.
 */
package com.adventnet.zohosearch;

public  final class CHEMSTUDIOCHANGECOLLECTOR
{
    private CHEMSTUDIOCHANGECOLLECTOR()
    {
    }
    public static final String TABLE = "ChemStudioChangeCollector";

    /**
     * Indices 1 to 7, ID through FAIL_PROCESSED, keep the same positions in CHEMSTUDIOFAILEDROWS,
     * except that its first column is called CHANGE_ID.
     */
    public static final String ID = "ID";
    public static final int ID_IDX = 1;
    public static final String ZSOID = "ZSOID";
    public static final int ZSOID_IDX = 2;
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 3;
    public static final String MODULE_ID = "MODULE_ID";
    public static final int MODULE_ID_IDX = 4;
    public static final String BASE_SERVICE_NAME = "BASE_SERVICE_NAME";
    public static final int BASE_SERVICE_NAME_IDX = 5;
    public static final String CHANGE_TYPE = "CHANGE_TYPE";
    public static final int CHANGE_TYPE_IDX = 6;
    public static final String FAIL_PROCESSED = "FAIL_PROCESSED";
    public static final int FAIL_PROCESSED_IDX = 7;
    /**
     * Index 8 is CHANGE_DATA here but FAILED_TIME in CHEMSTUDIOFAILEDROWS.
     */
    public static final String CHANGE_DATA = "CHANGE_DATA";
    public static final int CHANGE_DATA_IDX = 8;
    public static final String RECEIVED_TIME = "RECEIVED_TIME";
    public static final int RECEIVED_TIME_IDX = 9;
}
