/*
 * Names the "FeatureAccessInfo" table with four columns, ACCOUNT_ID at 1 through MODIFIED_TIME at
 * 4, as paired String name and int position constants.
 */
package com.adventnet.zohosearch;

public final class FEATUREACCESSINFO
{
    private FEATUREACCESSINFO(){}

    public static final String TABLE    = "FeatureAccessInfo";

    public static final String ACCOUNT_ID     = "ACCOUNT_ID";
    public static final int    ACCOUNT_ID_IDX = 1;

    /**
     * FEATURE_ID has the same name string as in FEATUREINFO, but it sits at 2 here and at 1 there.
     */
    public static final String FEATURE_ID   = "FEATURE_ID";
    public static final int    FEATURE_ID_IDX = 2;

    public static final String IS_ENABLED  = "IS_ENABLED";
    public static final int    IS_ENABLED_IDX = 3;

    public static final String MODIFIED_TIME   = "MODIFIED_TIME";
    public static final int    MODIFIED_TIME_IDX = 4;

}
