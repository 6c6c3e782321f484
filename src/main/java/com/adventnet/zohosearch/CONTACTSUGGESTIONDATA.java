/*
 * Holds string constants for ContactSuggestionData and its four columns: ID, two count columns and
 * DATE_TIME, each name string paired with a 1-based position from 1 to 4.
 */
package com.adventnet.zohosearch;

/**
 * This class represents the tables present in the data source.
 */
public final class CONTACTSUGGESTIONDATA
{
	/**
	 * The private empty constructor blocks instances of this constants holder.
	 */
	private CONTACTSUGGESTIONDATA () 
	{
	}

	public static final String TABLE = "ContactSuggestionData";

	public static final String ID = "ID";
	public static final int ID_IDX = 1;

	public static final String TOP_CONTACTS_COUNT = "TOP_CONTACTS_COUNT";
	public static final int TOP_CONTACTS_COUNT_IDX = 2;

	public static final String PROXIMATE_CONTACTS_COUNT = "PROXIMATE_CONTACTS_COUNT";
	public static final int PROXIMATE_CONTACTS_COUNT_IDX = 3;

	public static final String DATE_TIME = "DATE_TIME";
	public static final int DATE_TIME_IDX = 4;

}
