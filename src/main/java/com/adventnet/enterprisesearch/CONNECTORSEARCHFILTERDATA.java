/*
 * Names the ConnectorSearchFilterData table and its five columns, each string paired with its
 * 1-based position from FILTER_ID at 1 to FILTER_TYPE at 5.
 */
package com.adventnet.enterprisesearch;

final public class CONNECTORSEARCHFILTERDATA{
    private CONNECTORSEARCHFILTERDATA(){}
    public static final String TABLE = "ConnectorSearchFilterData";

    public static final String FILTER_ID = "FILTER_ID";
    public static final int FILTER_ID_IDX = 1;

    public static final String QUERY_ID = "QUERY_ID";
    /**
     * QUERY_ID uses the same column name as the first column of CONNECTORSEARCHANALYTICSTABLE but
     * sits at position 2 here.
     */
    public static final int QUERY_ID_IDX = 2;

    public static final String FILTER_NAME = "FILTER_NAME";
    public static final int FILTER_NAME_IDX = 3;

    public static final String FILTER_VALUE = "FILTER_VALUE";
    public static final int FILTER_VALUE_IDX = 4;

    public static final String FILTER_TYPE = "FILTER_TYPE";
    public static final int FILTER_TYPE_IDX = 5;

}
