package com.adventnet.zohosearch;

/** 
 *This table includes data regarding modifications of the columns of an event
 * */
public final class EVENTSACTIVITYMONITOR 
{
	private EVENTSACTIVITYMONITOR(){}
	/**
	 * Six columns numbered 1 to 6 in declaration order; each javadoc describes the column, and the
	 * _IDX below it gives its position.
	 */
	public static final String TABLE = "EventsActivityMonitor";
	/**
	 *ID for the activity depicting that the value was modified.
	 */
	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	
	/**
	 *ID defined for the event for which the value was modified.
	 */
	public static final String EVENT_ID = "EVENT_ID";
	/**
	 * EVENT_ID is at position 2 here, the same position it holds in EXCEPTIONINCREASEEVENTS.
	 */
	public static final int EVENT_ID_IDX = 2;
	
	/**
	 *Depicts the name of the column that was modified
	 */
	public static final String MODIFIED_COLUMN = "MODIFIED_COLUMN";
	public static final int MODIFIED_COLUMN_IDX = 3;
	
	/**
	 *Stores the value to which the particular column was modified
	 */
	public static final String MODIFIED_VALUE = "MODIFIED_VALUE";
	public static final int MODIFIED_VALUE_IDX = 4;
	
	/**
	 *Stores who modified the value
	 */
	public static final String MODIFIED_BY = "MODIFIED_BY";
	public static final int MODIFIED_BY_IDX = 5;
	
	/**
	 *Time at which the value was modified
	 */
	public static final String MODIFIED_TIME = "MODIFIED_TIME";
	public static final int MODIFIED_TIME_IDX = 6;
	
	
}
