package com.adventnet.sitesearch;

/**
 *This class represents the table CustomFieldUrlSplitRuleTable
 *CUSTOMFIELDURLSPLITRULETABLE class provides definition of the table CustomFieldUrlSplitRuleTable, its columns
 */

public final class CUSTOMFIELDURLSPLITRULETABLE 
{
    /**
     * Not instantiable; holds constants only.
     */
    private CUSTOMFIELDURLSPLITRULETABLE()
    {
    }

    /**
    *Table Name
    */
    public static final String TABLE = "CustomFieldUrlSplitRuleTable";

    /**
    * The index position of the CUSTOM_RULE_ID field.
    */
    public static final int CUSTOM_RULE_ID_IDX = 1;

    public static final String CUSTOM_RULE_ID = "CUSTOM_RULE_ID";

    /**
    * The index position of the INDEX field.
    */
    public static final int INDEX_IDX = 2;

    /**
     * The column is literally named INDEX, at position 2, so its position constant reads
     * INDEX_IDX.
     */
    public static final String INDEX = "INDEX";
}
