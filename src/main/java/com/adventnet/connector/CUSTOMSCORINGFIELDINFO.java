/*
 * Holds the CustomScoringFieldInfo table name and three columns, each paired with its position
 * from 1 to 3.
 */
package com.adventnet.connector;

public final class CUSTOMSCORINGFIELDINFO
{
	private CUSTOMSCORINGFIELDINFO(){}
	public static final String TABLE = "CustomScoringFieldInfo";

	/**
	 * SCORING_ID is 1 here but 2 in CUSTOMSCORINGVALUE.
	 */
	public static final String SCORING_ID = "SCORING_ID";
	public static final int SCORING_ID_IDX = 1;
	public static final String FIELD_ID = "FIELD_ID";
	public static final int FIELD_ID_IDX = 2;
	public static final String FIELD_ORDER = "FIELD_ORDER";
	public static final int FIELD_ORDER_IDX = 3;

}
