/*
 * Holds the name of SiteSearchSynonymMappingTable and its two columns as string constants, each
 * paired with its column position counting from 1.
 */
package com.adventnet.sitesearch;

public final class SITESEARCHSYNONYMMAPPINGTABLE 
{
    private SITESEARCHSYNONYMMAPPINGTABLE()
    {
    }

    
	public static final String TABLE ="SiteSearchSynonymMappingTable";
	    public static final String SYNONYM_ID           ="SYNONYM_ID";
    public static final int SYNONYM_ID_IDX         =1;
	    public static final String ENGINE_ID            ="ENGINE_ID";
    public static final int ENGINE_ID_IDX          =2;
		


}
