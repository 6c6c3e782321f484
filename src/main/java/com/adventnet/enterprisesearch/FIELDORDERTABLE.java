/*
 * Names the FieldOrderTable table and its two columns, FIELD_ID at position 1 and ORDER at
 * position 2.
 */
package com.adventnet.enterprisesearch;

final public class FIELDORDERTABLE{
    private FIELDORDERTABLE(){}
    public static final String TABLE = "FieldOrderTable";

    public static final String FIELD_ID = "FIELD_ID";
    public static final int FIELD_ID_IDX = 1;

    public static final String ORDER = "ORDER";
    public static final int ORDER_IDX = 2;

}
