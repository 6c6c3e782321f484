package com.adventnet.zohosearch;

/**
 * Column names and 1-based positions for the query metrics table. REQUEST_ID is at 5 here but at 2
 * in the LLM and tool metrics tables.
 */
public final class ASKZIAQUERYMETRICS {
	private ASKZIAQUERYMETRICS() {

	}

	public static final String TABLE = "AskZiaQueryMetrics"; // NO I18N
	public static final String ID = "ID"; // NO I18N
	public static final int ID_IDX = 1;
	public static final String ZUID = "ZUID"; // NO I18N
	public static final int ZUID_IDX = 2;
	public static final String ZOID = "ZOID"; // NO I18N
	public static final int ZOID_IDX = 3;
	public static final String DOMAIN = "DOMAIN"; // NO I18N
	public static final int DOMAIN_IDX = 4;
	public static final String REQUEST_ID = "REQUEST_ID"; // NO I18N
	public static final int REQUEST_ID_IDX = 5;
	public static final String LATENCY_MS = "LATENCY_MS"; // NO I18N
	public static final int LATENCY_MS_IDX = 6;
	public static final String STATUS = "STATUS"; // NO I18N
	public static final int STATUS_IDX = 7;
	public static final String DATE_TIME = "DATE_TIME"; // NO I18N
	public static final int DATE_TIME_IDX = 8;
}
