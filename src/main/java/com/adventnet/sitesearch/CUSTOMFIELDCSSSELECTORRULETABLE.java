package com.adventnet.sitesearch;

/**
 *This class represents the table CustomFieldCssSelectorRuleTable
 *CUSTOMFIELDCSSSELECTORRULETABLE class provides definition of the table CustomFieldCssSelectorRuleTable, its columns
 */

public final class CUSTOMFIELDCSSSELECTORRULETABLE 
{
    /**
     * Not instantiable; holds constants only.
     */
    private CUSTOMFIELDCSSSELECTORRULETABLE()
    {
    }

    /**
    *Table Name
    */
    public static final String TABLE = "CustomFieldCssSelectorRuleTable";

    /**
    * The index position of the CSS_SELECTOR_RULE_ID field.
    */
    public static final int CSS_SELECTOR_RULE_ID_IDX = 1;

    public static final String CSS_SELECTOR_RULE_ID = "CSS_SELECTOR_RULE_ID";

    /**
    * The index position of the CUSTOM_RULE_ID field.
    */
    public static final int CUSTOM_RULE_ID_IDX = 2;

    /**
     * CUSTOM_RULE_ID has the same name as in CustomFieldRuleTable, where it is position 1; here it
     * is position 2.
     */
    public static final String CUSTOM_RULE_ID = "CUSTOM_RULE_ID";

    /**
    * The index position of the RULE field.
    */
    public static final int RULE_IDX = 3;

    public static final String RULE = "RULE";
}
