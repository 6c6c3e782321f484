/*
 * Names the "FeatureInfo" table and its seven columns, from FEATURE_ID at 1 through MODIFIED_TIME
 * at 7. Each column is a String matching its identifier and an int position.
 */
package com.adventnet.zohosearch;

public final class FEATUREINFO
{
    private FEATUREINFO(){}

    public static final String TABLE       = "FeatureInfo";

    public static final String FEATURE_ID  = "FEATURE_ID";
    public static final int    FEATURE_ID_IDX = 1;

    public static final String NAME        = "NAME";
    public static final int    NAME_IDX    = 2;

    public static final String DESCRIPTION = "DESCRIPTION";
    public static final int    DESCRIPTION_IDX = 3;

    public static final String CREATED_BY  = "CREATED_BY";
    public static final int    CREATED_BY_IDX = 4;

    /**
     * IS_PUBLIC also appears in EXPLORERFAILEDROWS, at 13. The shared name string does not give a
     * shared position.
     */
    public static final String IS_PUBLIC   = "IS_PUBLIC";
    public static final int    IS_PUBLIC_IDX  = 5;

    public static final String CREATED_TIME = "CREATED_TIME";
    public static final int    CREATED_TIME_IDX = 6;

    public static final String MODIFIED_TIME = "MODIFIED_TIME";
    public static final int    MODIFIED_TIME_IDX = 7;

}
