package com.adventnet.zohosearch;

/** 
 *This Class includes data regarding events 
 **/
public final class EVENTS 
{
	/**
	 * Constants only; the private constructor keeps the class from being instantiated.
	 */
	private EVENTS(){}
	/**
	 * Each column's name string equals its field name, and its _IDX is a 1-based position, 1 to 14
	 * in declaration order.
	 */
	public static final String TABLE = "Events";
	
	/**
	 *unique identification of the particular event.
	 */
	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	
	/**
	 *ID corresponding to the particular Identifier.
	 */
	public static final String IDENTIFIER_ID = "IDENTIFIER_ID";
	public static final int IDENTIFIER_ID_IDX = 2;
	
	/**
	 *ID corresponding to the configuration that triggered the event.
	 */
	public static final String TRIGGER_ID = "TRIGGER_ID";
	public static final int TRIGGER_ID_IDX = 3;
	
	/**
	 *Link pointing to the chart which triggered the event.
	 */
	public static final String SOURCE_LINK = "SOURCE_LINK";
	public static final int SOURCE_LINK_IDX = 4;
	
	/**
	 *Title for the triggered event.
	 */
	public static final String TITLE = "TITLE";
	public static final int TITLE_IDX = 5;
	
	/**
	 *Status of the event
	 */
	public static final String STATUS = "STATUS";
	public static final int STATUS_IDX = 6;
	
	/**
	 *Severity of the event.
	 */
	public static final String SEVERITY = "SEVERITY";
	public static final int SEVERITY_IDX = 7;
	
	/**
	 *Assignee of the event.
	 */
	public static final String ASSIGNEE = "ASSIGNEE";
	public static final int ASSIGNEE_IDX = 8;
	
	/**
	 *Time at which the event was received.
	 */
	public static final String RECEIVED_TIME = "RECEIVED_TIME";
	public static final int RECEIVED_TIME_IDX = 9;
	
	/**
	 *Due date for resolving the event.
	 */
	public static final String DUE_DATE = "DUE_DATE";
	public static final int DUE_DATE_IDX = 10;
	
	/**
	 *Description for the event that was triggered.
	 */
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final int DESCRIPTION_IDX = 11;
	
	/**
	 *Resolution for the mentioned event.
	 */
	public static final String RESOLUTION = "RESOLUTION";
	public static final int RESOLUTION_IDX = 12;
	
	/**
	 *Remarks for the mentioned event.
	 */
	public static final String REMARKS = "REMARKS";
	public static final int REMARKS_IDX = 13;
	
	/**
	 *The event is a duplicate of which event.
	 */
	public static final String IS_DUPLICATE_OF = "IS_DUPLICATE_OF";
	/**
	 * IS_DUPLICATE_OF holds the last position, 14; a column added after it would take 15.
	 */
	public static final int IS_DUPLICATE_OF_IDX = 14;
	
	
}
