/*
 * Names the EnterpriseDSConfig table and its three columns, DS_ID, ZIA_ENABLED and SCORE_ORDER, at
 * positions 1, 2 and 3.
 */
package com.adventnet.enterprisesearch;

final public class ENTERPRISEDSCONFIG{
    private ENTERPRISEDSCONFIG(){}
    public static final String TABLE = "EnterpriseDSConfig";

    public static final String DS_ID = "DS_ID";
    public static final int DS_ID_IDX = 1;

    public static final String ZIA_ENABLED = "ZIA_ENABLED";
    public static final int ZIA_ENABLED_IDX = 2;

    public static final String SCORE_ORDER = "SCORE_ORDER";
    public static final int SCORE_ORDER_IDX = 3;

}
