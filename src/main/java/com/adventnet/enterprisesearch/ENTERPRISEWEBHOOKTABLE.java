/*
 * Names the EnterpriseWebhookTable table and its six columns, pairing each string with its
 * position from ID at 1 to LAST_MODIFIED_BY at 6.
 */
package com.adventnet.enterprisesearch;

final public class ENTERPRISEWEBHOOKTABLE{
    private ENTERPRISEWEBHOOKTABLE(){}
    public static final String TABLE = "EnterpriseWebhookTable";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    public static final String CALLBACK_URL = "CALLBACK_URL";
    public static final int CALLBACK_URL_IDX = 2;

    public static final String CREATED_BY = "CREATED_BY";
    public static final int CREATED_BY_IDX = 3;

    /**
     * CREATED_TIME is at 4 here but at 6 in DSINFO and DSPERMISSIONINFO, so the index constant
     * must match the table it is used with.
     */
    public static final String CREATED_TIME = "CREATED_TIME";
    public static final int CREATED_TIME_IDX = 4;

    public static final String LAST_MODIFIED_TIME = "LAST_MODIFIED_TIME";
    public static final int LAST_MODIFIED_TIME_IDX = 5;

    public static final String LAST_MODIFIED_BY = "LAST_MODIFIED_BY";
    public static final int LAST_MODIFIED_BY_IDX = 6;

}
