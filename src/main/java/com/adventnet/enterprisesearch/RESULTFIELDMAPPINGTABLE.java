package com.adventnet.enterprisesearch;

/**
 *This class represents the table ResultFieldMappingTable
 *RESULTFIELDMAPPINGTABLE class provides definition of the table ResultFieldMappingTable, its columns
 */

public final class RESULTFIELDMAPPINGTABLE 
{
    /**
     * Not instantiable; holds constants only.
     */
    private RESULTFIELDMAPPINGTABLE()
    {
    }

    /**
    *Table Name
    */
    public static final String TABLE = "ResultFieldMappingTable";

    /**
    * The index position of the DS_ID field.
    */
    public static final int DS_ID_IDX = 1;

    /**
     * DS_ID is position 1 here, while PromotionalSearchResultTable has the same name at 5, so take
     * each index from its own class.
     */
    public static final String DS_ID = "DS_ID";

    /**
    * The index position of the CREATED_BY field.
    */
    public static final int CREATED_BY_IDX = 2;

    public static final String CREATED_BY = "CREATED_BY";

    /**
    * The index position of the MODIFIED_BY field.
    */
    public static final int MODIFIED_BY_IDX = 3;

    public static final String MODIFIED_BY = "MODIFIED_BY";

    /**
    * The index position of the CREATED_TIME field.
    */
    public static final int CREATED_TIME_IDX = 4;

    /**
     * CREATED_TIME and LAST_MODIFIED_TIME are positions 4 and 5.
     */
    public static final String CREATED_TIME = "CREATED_TIME";

    /**
    * The index position of the LAST_MODIFIED_TIME field.
    */
    public static final int LAST_MODIFIED_TIME_IDX = 5;

    public static final String LAST_MODIFIED_TIME = "LAST_MODIFIED_TIME";
}
