package com.adventnet.sitesearch;

/**
 *This class represents the table CustomFieldRuleTable
 *CUSTOMFIELDRULETABLE class provides definition of the table CustomFieldRuleTable, its columns
 */

public final class CUSTOMFIELDRULETABLE 
{
    /**
     * Not instantiable; holds constants only.
     */
    private CUSTOMFIELDRULETABLE()
    {
    }

    /**
    *Table Name
    */
    public static final String TABLE = "CustomFieldRuleTable";

    /**
    * The index position of the CUSTOM_RULE_ID field.
    */
    public static final int CUSTOM_RULE_ID_IDX = 1;

    /**
     * CUSTOM_RULE_ID is first here and in the URL split rule table, but second in the CSS selector
     * and URL regex rule tables.
     */
    public static final String CUSTOM_RULE_ID = "CUSTOM_RULE_ID";

    /**
    * The index position of the DOMAIN_ID field.
    */
    public static final int DOMAIN_ID_IDX = 2;

    public static final String DOMAIN_ID = "DOMAIN_ID";

    /**
    * The index position of the FIELD_ID field.
    */
    public static final int FIELD_ID_IDX = 3;

    public static final String FIELD_ID = "FIELD_ID";

    /**
    * The index position of the RULE_TYPE field.
    */
    public static final int RULE_TYPE_IDX = 4;

    public static final String RULE_TYPE = "RULE_TYPE";
}
