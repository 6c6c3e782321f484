/*
 * Holds the AskZiaLLMMetrics table name and its eleven column names, each with a matching index
 * from 1 to 11 in declaration order. It shares ID, REQUEST_ID, NAME and LATENCY_MS at indexes 1,
 * 2, 3 and 5 with ASKZIATOOLMETRICS, but STATUS and DATE_TIME sit at 10 and 11 here against 6 and
 * 7 there.
 */
package com.adventnet.zohosearch;

public final class ASKZIALLMMETRICS {
	private ASKZIALLMMETRICS() {

	}

	public static final String TABLE = "AskZiaLLMMetrics"; // NO I18N
	public static final String ID = "ID"; // NO I18N
	public static final int ID_IDX = 1;
	public static final String REQUEST_ID = "REQUEST_ID"; // NO I18N
	public static final int REQUEST_ID_IDX = 2;
	public static final String NAME = "NAME"; // NO I18N
	public static final int NAME_IDX = 3;
	public static final String PROVIDER = "PROVIDER"; // NO I18N
	public static final int PROVIDER_IDX = 4;
	public static final String LATENCY_MS = "LATENCY_MS"; // NO I18N
	public static final int LATENCY_MS_IDX = 5;
	/**
	 * The token count and cost columns take indexes 6 to 9, between LATENCY_MS and STATUS.
	 */
	public static final String INPUT_TOKENS = "INPUT_TOKENS"; // NO I18N
	public static final int INPUT_TOKENS_IDX = 6;
	public static final String OUTPUT_TOKENS = "OUTPUT_TOKENS"; // NO I18N
	public static final int OUTPUT_TOKENS_IDX = 7;
	public static final String INPUT_COST = "INPUT_COST"; // NO I18N
	public static final int INPUT_COST_IDX = 8;
	public static final String OUTPUT_COST = "OUTPUT_COST"; // NO I18N
	public static final int OUTPUT_COST_IDX = 9;
	public static final String STATUS = "STATUS"; // NO I18N
	public static final int STATUS_IDX = 10;
	public static final String DATE_TIME = "DATE_TIME"; // NO I18N
	public static final int DATE_TIME_IDX = 11;
}
