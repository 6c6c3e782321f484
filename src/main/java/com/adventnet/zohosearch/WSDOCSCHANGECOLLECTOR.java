/*
 * Holds the table name and the names and positions of its ten columns as constants: each column
 * name is spelled like its constant, and each _IDX runs from 1 to 10 with no gaps.
 */
package com.adventnet.zohosearch;

public final class WSDOCSCHANGECOLLECTOR {

    // JUST SUPPRESS DEFAULT CONSTRUCTOR
    private WSDOCSCHANGECOLLECTOR()
    {
    }

    public static final String TABLE           = "WSDocsChangeCollector";

    public static final String ID              = "ID";
    public static final int    ID_IDX          = 1;

    public static final String RESOURCE_ID     = "RESOURCE_ID";
    public static final int    RESOURCE_ID_IDX = 2;

    public static final String ZSOID           = "ZSOID";
    public static final int    ZSOID_IDX       = 3;

    public static final String DOCS_CHANGE_TYPE    = "DOCS_CHANGE_TYPE";
    public static final int    DOCS_CHANGE_TYPE_IDX = 4;

    /**
     * ZUID takes position 5 here, after DOCS_CHANGE_TYPE at 4. WSDOCSFAILEDROWS puts ZUID at 4 and
     * DOCS_CHANGE_TYPE at 5, so _IDX values from one class don't fit the other's rows.
     */
    public static final String ZUID = "ZUID";

    public static final int ZUID_IDX = 5;

    public static final String BASE_SERVICE_NAME = "BASE_SERVICE_NAME";
    public static final int BASE_SERVICE_NAME_IDX = 6;

    public static final String CHANGE_TIME     = "CHANGE_TIME";
    public static final int    CHANGE_TIME_IDX = 7;

    public static final String CHANGE_DATA     = "CHANGE_DATA";
    public static final int    CHANGE_DATA_IDX = 8;

    public static final String FAIL_PROCESSED     = "FAIL_PROCESSED";
    public static final int    FAIL_PROCESSED_IDX = 9;

    public static final String RECEIVED_TIME     = "RECEIVED_TIME";
    public static final int    RECEIVED_TIME_IDX = 10;

}
