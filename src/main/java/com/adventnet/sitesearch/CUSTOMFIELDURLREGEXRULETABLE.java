package com.adventnet.sitesearch;

/**
 *This class represents the table CustomFieldUrlRegexRuleTable
 *CUSTOMFIELDURLREGEXRULETABLE class provides definition of the table CustomFieldUrlRegexRuleTable, its columns
 */

public final class CUSTOMFIELDURLREGEXRULETABLE 
{
    /**
     * Not instantiable; holds constants only.
     */
    private CUSTOMFIELDURLREGEXRULETABLE()
    {
    }

    /**
    *Table Name
    */
    public static final String TABLE = "CustomFieldUrlRegexRuleTable";

    /**
    * The index position of the REGEX_RULE_ID field.
    */
    public static final int REGEX_RULE_ID_IDX = 1;

    public static final String REGEX_RULE_ID = "REGEX_RULE_ID";

    /**
    * The index position of the CUSTOM_RULE_ID field.
    */
    public static final int CUSTOM_RULE_ID_IDX = 2;

    /**
     * CUSTOM_RULE_ID is position 2 here, after REGEX_RULE_ID.
     */
    public static final String CUSTOM_RULE_ID = "CUSTOM_RULE_ID";

    /**
    * The index position of the REGEX field.
    */
    public static final int REGEX_IDX = 3;

    public static final String REGEX = "REGEX";

    /**
    * The index position of the DEFAULT_VALUE field.
    */
    public static final int DEFAULT_VALUE_IDX = 4;

    /**
     * DEFAULT_VALUE is last, at position 4.
     */
    public static final String DEFAULT_VALUE = "DEFAULT_VALUE";
}
