/*
 * Holds the name of SiteSearchWDFiles and its three columns as string constants, each paired with
 * its column position counting from 1; the class cannot be instantiated.
 */
package com.adventnet.sitesearch;

public final class SITESEARCHWDFILES 
{
	private SITESEARCHWDFILES()
    {
    }

    
	public static final String TABLE ="SiteSearchWDFiles";
	    public static final String FILE_ID             ="FILE_ID";
    public static final int FILE_ID_IDX           =1;
	    public static final String WD_RESOURCE_ID      ="WD_RESOURCE_ID";
    public static final int WD_RESOURCE_ID_IDX    =2;
	    public static final String WD_PERMALINK        ="WD_PERMALINK";
    public static final int WD_PERMALINK_IDX      =3;
		


}
