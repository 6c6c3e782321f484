/*
 * Declares the Attributes table and its six columns as name constants, each with an index from 1
 * to 6 following declaration order.
 */
package com.adventnet.zohosearch;

public final class ATTRIBUTES {
	private ATTRIBUTES() {
		
	}
	public static final String TABLE = "Attributes"; // NO I18N
	public static final String ATTRIBUTE_ID = "ATTRIBUTE_ID"; // NO I18N
	public static final int ATTRIBUTE_ID_IDX = 1;
	public static final String ATTRIBUTE_NAME = "ATTRIBUTE_NAME"; // NO I18N
	public static final int ATTRIBUTE_NAME_IDX = 2;
	public static final String ATTRIBUTE_VALUE = "ATTRIBUTE_VALUE"; // NO I18N
	public static final int ATTRIBUTE_VALUE_IDX = 3;
	public static final String SKILL_ID = "SKILL_ID"; // NO I18N
	public static final int SKILL_ID_IDX = 4;
	/**
	 * The column name equals the SQL reserved word ORDER.
	 */
	public static final String ORDER = "ORDER"; // NO I18N
	public static final int ORDER_IDX = 5;
	/**
	 * SKILL_ID and SKILL_VERSION_ID are not adjacent: ORDER sits between them, giving them indexes
	 * 4 and 6.
	 */
	public static final String SKILL_VERSION_ID = "SKILL_VERSION_ID"; // NO I18N
	public static final int SKILL_VERSION_ID_IDX = 6;
}
