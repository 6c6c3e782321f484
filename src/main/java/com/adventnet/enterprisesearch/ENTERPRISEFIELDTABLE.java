/*
 * Names the EnterpriseFieldTable table with FIELD_ID, DS_ID and ORDER at 1, 2 and 3, the same
 * positions ENTERPRISEFIELDCONFIG uses with ID first.
 */
package com.adventnet.enterprisesearch;

final public class ENTERPRISEFIELDTABLE{
    private ENTERPRISEFIELDTABLE(){}
    public static final String TABLE = "EnterpriseFieldTable";

    public static final String FIELD_ID = "FIELD_ID";
    public static final int FIELD_ID_IDX = 1;

    public static final String DS_ID = "DS_ID";
    public static final int DS_ID_IDX = 2;

    public static final String ORDER = "ORDER";
    public static final int ORDER_IDX = 3;

}
