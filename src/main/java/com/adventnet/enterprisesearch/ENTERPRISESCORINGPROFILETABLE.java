/*
 * Names the EnterpriseScoringProfileTable table and its two columns, SCORING_ID at position 1 and
 * DS_ID at position 2.
 */
package com.adventnet.enterprisesearch;

final public class ENTERPRISESCORINGPROFILETABLE{
    private ENTERPRISESCORINGPROFILETABLE(){}
    public static final String TABLE = "EnterpriseScoringProfileTable";

    public static final String SCORING_ID = "SCORING_ID";
    public static final int SCORING_ID_IDX = 1;

    public static final String DS_ID = "DS_ID";
    public static final int DS_ID_IDX = 2;

}
