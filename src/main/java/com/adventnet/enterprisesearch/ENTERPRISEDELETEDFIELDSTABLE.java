/*
 * Names the EnterpriseDeletedFieldsTable table and its five columns with 1-based positions,
 * FIELD_ID at 1 through DELETED_TIME at 5.
 */
package com.adventnet.enterprisesearch;

final public class ENTERPRISEDELETEDFIELDSTABLE{
    private ENTERPRISEDELETEDFIELDSTABLE(){}
    public static final String TABLE = "EnterpriseDeletedFieldsTable";

    public static final String FIELD_ID = "FIELD_ID";
    public static final int FIELD_ID_IDX = 1;

    /**
     * INDEX_FIELD_NAME at 2 and FIELD_NAME at 3 are distinct columns, and DS_ID comes after both,
     * at 4.
     */
    public static final String INDEX_FIELD_NAME = "INDEX_FIELD_NAME";
    public static final int INDEX_FIELD_NAME_IDX = 2;

    public static final String FIELD_NAME = "FIELD_NAME";
    public static final int FIELD_NAME_IDX = 3;

    public static final String DS_ID = "DS_ID";
    public static final int DS_ID_IDX = 4;

    public static final String DELETED_TIME = "DELETED_TIME";
    public static final int DELETED_TIME_IDX = 5;

}
