package com.adventnet.zohosearch;

/**
 * Column names and 1-based positions for the tool metrics table. Its first five slots match the
 * LLM table, with TYPE where that table has PROVIDER.
 */
public final class ASKZIATOOLMETRICS {
	private ASKZIATOOLMETRICS() {

	}

	public static final String TABLE = "AskZiaToolMetrics"; // NO I18N
	public static final String ID = "ID"; // NO I18N
	public static final int ID_IDX = 1;
	public static final String REQUEST_ID = "REQUEST_ID"; // NO I18N
	public static final int REQUEST_ID_IDX = 2;
	public static final String NAME = "NAME"; // NO I18N
	public static final int NAME_IDX = 3;
	public static final String TYPE = "TYPE"; // NO I18N
	public static final int TYPE_IDX = 4;
	public static final String LATENCY_MS = "LATENCY_MS"; // NO I18N
	public static final int LATENCY_MS_IDX = 5;
	public static final String STATUS = "STATUS"; // NO I18N
	public static final int STATUS_IDX = 6;
	public static final String DATE_TIME = "DATE_TIME"; // NO I18N
	public static final int DATE_TIME_IDX = 7;
}
