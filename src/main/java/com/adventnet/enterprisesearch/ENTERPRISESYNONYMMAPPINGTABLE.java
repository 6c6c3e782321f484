/*
 * Names the EnterpriseSynonymMappingTable table and its two columns, SYNONYM_ID at position 1 and
 * DS_ID at position 2.
 */
package com.adventnet.enterprisesearch;

final public class ENTERPRISESYNONYMMAPPINGTABLE{
    private ENTERPRISESYNONYMMAPPINGTABLE(){}
    public static final String TABLE = "EnterpriseSynonymMappingTable";

    public static final String SYNONYM_ID = "SYNONYM_ID";
    public static final int SYNONYM_ID_IDX = 1;

    public static final String DS_ID = "DS_ID";
    public static final int DS_ID_IDX = 2;

}
