/*
 * Declares the AskZiaEventMetrics table and its seven columns as name constants, each paired with
 * an index from 1 to 7 following declaration order; the private constructor leaves the class
 * usable only through these static fields.
 */
package com.adventnet.zohosearch;

public final class ASKZIAEVENTMETRICS {
	private ASKZIAEVENTMETRICS() {

	}

	public static final String TABLE = "AskZiaEventMetrics"; // NO I18N
	public static final String ID = "ID"; // NO I18N
	public static final int ID_IDX = 1;
	/**
	 * ZUID and ZOID take indexes 2 and 3 here, the same pair of positions they hold in
	 * ASKZIAQUERYMETRICS.
	 */
	public static final String ZUID = "ZUID"; // NO I18N
	public static final int ZUID_IDX = 2;
	public static final String ZOID = "ZOID"; // NO I18N
	public static final int ZOID_IDX = 3;
	public static final String EVENT_CATEGORY = "EVENT_CATEGORY"; // NO I18N
	public static final int EVENT_CATEGORY_IDX = 4;
	public static final String EVENT_TYPE = "EVENT_TYPE"; // NO I18N
	public static final int EVENT_TYPE_IDX = 5;
	public static final String DOMAIN_NAME = "DOMAIN_NAME"; // NO I18N
	public static final int DOMAIN_NAME_IDX = 6;
	public static final String DATE_TIME = "DATE_TIME"; // NO I18N
	public static final int DATE_TIME_IDX = 7;
}
