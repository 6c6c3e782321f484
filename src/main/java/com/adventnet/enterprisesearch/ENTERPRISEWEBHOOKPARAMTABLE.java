/*
 * Names the EnterpriseWebhookParamTable table and its five columns with 1-based positions, from ID
 * at 1 through PARAM_TYPE at 5.
 */
package com.adventnet.enterprisesearch;

final public class ENTERPRISEWEBHOOKPARAMTABLE{
    private ENTERPRISEWEBHOOKPARAMTABLE(){}
    public static final String TABLE = "EnterpriseWebhookParamTable";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    /**
     * WEBHOOK_ID is a column of its own, separate from ID; ENTERPRISEWEBHOOKTABLE names its own
     * first column ID.
     */
    public static final String WEBHOOK_ID = "WEBHOOK_ID";
    public static final int WEBHOOK_ID_IDX = 2;

    public static final String PARAM_KEY = "PARAM_KEY";
    public static final int PARAM_KEY_IDX = 3;

    public static final String PARAM_VALUE = "PARAM_VALUE";
    public static final int PARAM_VALUE_IDX = 4;

    public static final String PARAM_TYPE = "PARAM_TYPE";
    public static final int PARAM_TYPE_IDX = 5;

}
