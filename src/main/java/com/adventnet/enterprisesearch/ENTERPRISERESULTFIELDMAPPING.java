/*
 * Names the EnterpriseResultFieldMapping table and its four columns, MAPPING_ID, FIELD_ID, DS_ID
 * and ORDER, at positions 1 to 4. ORDER is at 4 here, one position later than in
 * ENTERPRISEFIELDTABLE.
 */
package com.adventnet.enterprisesearch;

final public class ENTERPRISERESULTFIELDMAPPING{
    private ENTERPRISERESULTFIELDMAPPING(){}
    public static final String TABLE = "EnterpriseResultFieldMapping";

    public static final String MAPPING_ID = "MAPPING_ID";
    public static final int MAPPING_ID_IDX = 1;

    public static final String FIELD_ID = "FIELD_ID";
    public static final int FIELD_ID_IDX = 2;

    public static final String DS_ID = "DS_ID";
    public static final int DS_ID_IDX = 3;

    public static final String ORDER = "ORDER";
    public static final int ORDER_IDX = 4;

}
