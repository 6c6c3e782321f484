package com.adventnet.zohosearch;

/** 
 *This Class includes data regarding ExceptionIncreaseEvents
 **/
public final class EXCEPTIONINCREASEEVENTS 
{
	private EXCEPTIONINCREASEEVENTS(){}
	/**
	 * Nine columns numbered 1 to 9 in declaration order.
	 */
	public static final String TABLE = "ExceptionIncreaseEvents";
	
	/**
	 *unique identification for the exception increase event
	 */
	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	
	/**
	 *ID corresponding to the generated event
	 */
	public static final String EVENT_ID = "EVENT_ID";
	public static final int EVENT_ID_IDX = 2;
	
	/**
	 *Average count of exception occured for the particular duration at past
	 */
	public static final String AVERAGE_COUNT = "AVERAGE_COUNT";
	/**
	 * The two counts sit next to each other at 3 and 4; inserting a column between them would
	 * shift CURRENT_COUNT and every later position.
	 */
	public static final int AVERAGE_COUNT_IDX = 3;
	
	/**
	 *Actual count of exception occured for the particular duration
	 */
	public static final String CURRENT_COUNT = "CURRENT_COUNT";
	public static final int CURRENT_COUNT_IDX = 4;
	
	/**
	 *Name of the exception
	 */
	public static final String EXCEPTION = "EXCEPTION";
	public static final int EXCEPTION_IDX = 5;
	
	/**
	 *Class Name in which the mentioned exception occured
	 */
	public static final String CLASS_NAME = "CLASS_NAME";
	public static final int CLASS_NAME_IDX = 6;
	
	/**
	 *Link that contains the collection of exceptions  occured in that particular time period
	 */
	public static final String LOGS_LINK = "LOGS_LINK";
	public static final int LOGS_LINK_IDX = 7;
	
	/**
	 *From Time that corresponds to the receipt of first exception in that particular duration
	 */
	public static final String FROM_TIME = "FROM_TIME";
	/**
	 * FROM_TIME and TO_TIME close the list at 8 and 9 and mark the two ends of one duration.
	 */
	public static final int FROM_TIME_IDX = 8;
	
	/**
	 *To Time that corresponds to the receipt of last exception in that particular duration
	 */
	public static final String TO_TIME = "TO_TIME";
	public static final int TO_TIME_IDX = 9;
	
	
}
