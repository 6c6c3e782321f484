/*
 * Names the CustomScoringValue table and four columns, each paired with its position from 1 to 4.
 */
package com.adventnet.connector;

public final class CUSTOMSCORINGVALUE
{
	private CUSTOMSCORINGVALUE(){}
	public static final String TABLE = "CustomScoringValue";

	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	public static final String SCORING_ID = "SCORING_ID";
	public static final int SCORING_ID_IDX = 2;
	public static final String VALUE = "VALUE";
	public static final int VALUE_IDX = 3;
	/**
	 * ORDER also appears in FILTERMAPPING, at position 5 there.
	 */
	public static final String ORDER = "ORDER";
	public static final int ORDER_IDX = 4;

}
