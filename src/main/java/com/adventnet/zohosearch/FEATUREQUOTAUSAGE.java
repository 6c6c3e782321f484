/*
 * Names the "FeatureQuotaUsage" table and its four columns, SERVICE_NAME at 1 through
 * CONSUMED_QUOTA at 4, as static name and position constants.
 */
package com.adventnet.zohosearch;

public final class FEATUREQUOTAUSAGE
{
    private FEATUREQUOTAUSAGE(){}

    public static final String TABLE           = "FeatureQuotaUsage";

    public static final String SERVICE_NAME    = "SERVICE_NAME";
    public static final int    SERVICE_NAME_IDX = 1;

    public static final String FEATURE_TYPE    = "FEATURE_TYPE";
    public static final int    FEATURE_TYPE_IDX = 2;

    /**
     * AVAILABLE_QUOTA at 3 and CONSUMED_QUOTA at 4 are separate columns. No arithmetic between
     * them lives in this class.
     */
    public static final String AVAILABLE_QUOTA = "AVAILABLE_QUOTA";
    public static final int    AVAILABLE_QUOTA_IDX = 3;

    public static final String CONSUMED_QUOTA  = "CONSUMED_QUOTA";
    public static final int    CONSUMED_QUOTA_IDX = 4;

}
