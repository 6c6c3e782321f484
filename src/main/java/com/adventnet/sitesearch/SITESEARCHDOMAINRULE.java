package com.adventnet.sitesearch;

/**
 *This class represents the table SiteSearchDomainRule
 *SITESEARCHDOMAINRULE class provides definition of the table SiteSearchDomainRule, its columns
 */

public final class SITESEARCHDOMAINRULE 
{
    /**
     * Not instantiable; holds constants only.
     */
    private SITESEARCHDOMAINRULE()
    {
    }

    /**
    *Table Name
    */
    public static final String TABLE = "SiteSearchDomainRule";

    /**
    * The index position of the RULE_ID field.
    */
    public static final int RULE_ID_IDX = 1;

    public static final String RULE_ID = "RULE_ID";

    /**
    * The index position of the DOMAIN_ID field.
    */
    public static final int DOMAIN_ID_IDX = 2;

    public static final String DOMAIN_ID = "DOMAIN_ID";

    /**
    * The index position of the REGEX field.
    */
    public static final int REGEX_IDX = 3;

    /**
     * REGEX is position 3, the same as in CustomFieldUrlRegexRuleTable.
     */
    public static final String REGEX = "REGEX";

    /**
    * The index position of the RULE_TYPE field.
    */
    public static final int RULE_TYPE_IDX = 4;

    /**
     * RULE_TYPE is position 4, the same as in CustomFieldRuleTable; IS_INCLUDE follows at 5.
     */
    public static final String RULE_TYPE = "RULE_TYPE";

    /**
    * The index position of the IS_INCLUDE field.
    */
    public static final int IS_INCLUDE_IDX = 5;

    public static final String IS_INCLUDE = "IS_INCLUDE";
}
