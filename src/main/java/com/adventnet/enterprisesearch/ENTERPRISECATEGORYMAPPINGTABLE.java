/*
 * Names the EnterpriseCategoryMappingTable table and its two columns, CATEGORY_ID at position 1
 * and DS_ID at position 2.
 */
package com.adventnet.enterprisesearch;

final public class ENTERPRISECATEGORYMAPPINGTABLE{
    private ENTERPRISECATEGORYMAPPINGTABLE(){}
    public static final String TABLE = "EnterpriseCategoryMappingTable";

    public static final String CATEGORY_ID = "CATEGORY_ID";
    public static final int CATEGORY_ID_IDX = 1;

    public static final String DS_ID = "DS_ID";
    public static final int DS_ID_IDX = 2;

}
