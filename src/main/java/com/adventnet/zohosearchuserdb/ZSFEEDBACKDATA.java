/*
 * Names the ZSFeedbackData table and its six columns as string constants with position indices 1
 * to 6. The private constructor keeps the class from being instantiated outside itself.
 */
package com.adventnet.zohosearchuserdb;

public final class ZSFEEDBACKDATA 
{
	private ZSFEEDBACKDATA()
	{
		
	}	
	public static final String ID="ID";
	public static final int ID_IDX=1;
	public static final String DATE_TIME="DATE_TIME";
	public static final int DATE_TIME_IDX=2;
	public static final String SERVICE_NAME="SERVICE_NAME";
	public static final int SERVICE_NAME_IDX=3;
	public static final String UID="UID";
	public static final int UID_IDX=4;
	public static final String RATINGS="RATINGS";
	public static final int RATINGS_IDX=5;
	public static final String FEEDBACK="FEEDBACK";
	public static final int FEEDBACK_IDX=6;
	/**
	* Table Name
	*/
	public static final String TABLE="ZSFeedbackData";

}
