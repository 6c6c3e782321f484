package com.adventnet.enterprisesearch;

/**
 *This class represents the table PlanUsageInfo
 *PLANUSAGEINFO class provides definition of the table PlanUsageInfo, its columns
 */

public final class PLANUSAGEINFO 
{
    /**
     * Private constructor keeps this constants holder from being instantiated.
     */
    private PLANUSAGEINFO()
    {
    }

    /**
    *Table Name
    */
    public static final String TABLE = "PlanUsageInfo";

    /**
    * The index position of the ID field.
    */
    public static final int ID_IDX = 1;

    /**
     * Positions are 1-based: ID is 1, FIELDS_COUNT is 2 and DOCS_COUNT is 3.
     */
    public static final String ID = "ID";

    /**
    * The index position of the FIELDS_COUNT field.
    */
    public static final int FIELDS_COUNT_IDX = 2;

    public static final String FIELDS_COUNT = "FIELDS_COUNT";

    /**
    * The index position of the DOCS_COUNT field.
    */
    public static final int DOCS_COUNT_IDX = 3;

    public static final String DOCS_COUNT = "DOCS_COUNT";
}
