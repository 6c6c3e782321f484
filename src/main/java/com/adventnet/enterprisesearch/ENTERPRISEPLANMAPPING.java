/*
 * Names the EnterprisePlanMapping table and its two columns, ID at position 1 and
 * TOTAL_NO_OF_CLOUD_ACCOUNTS_PER_USER at position 2.
 */
package com.adventnet.enterprisesearch;

final public class ENTERPRISEPLANMAPPING{
    private ENTERPRISEPLANMAPPING(){}
    public static final String TABLE = "EnterprisePlanMapping";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    public static final String TOTAL_NO_OF_CLOUD_ACCOUNTS_PER_USER = "TOTAL_NO_OF_CLOUD_ACCOUNTS_PER_USER";
    public static final int TOTAL_NO_OF_CLOUD_ACCOUNTS_PER_USER_IDX = 2;

}
