/*
 * Holds the table name and the column names of SiteSearchScoringProfileTable, each column name
 * paired with its position counting from 1.
 */
package com.adventnet.sitesearch;

public final class SITESEARCHSCORINGPROFILETABLE 
{
    private SITESEARCHSCORINGPROFILETABLE()
    {
    }

    
	public static final String TABLE ="SiteSearchScoringProfileTable";
	    public static final String SCORING_ID           ="SCORING_ID";
    public static final int SCORING_ID_IDX          =1;
	    public static final String ENGINE_ID            ="ENGINE_ID";
    public static final int ENGINE_ID_IDX          =2;
		


}
