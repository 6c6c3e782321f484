/*
 * Names the EnterpriseFieldConfig table and its three columns, with ID at 1, DS_ID at 2 and ORDER
 * at 3.
 */
package com.adventnet.enterprisesearch;

final public class ENTERPRISEFIELDCONFIG{
    private ENTERPRISEFIELDCONFIG(){}
    public static final String TABLE = "EnterpriseFieldConfig";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    public static final String DS_ID = "DS_ID";
    public static final int DS_ID_IDX = 2;

    public static final String ORDER = "ORDER";
    public static final int ORDER_IDX = 3;

}
