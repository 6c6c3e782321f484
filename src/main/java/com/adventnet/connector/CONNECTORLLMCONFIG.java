/*
 * Holds the ConnectorLLMConfig table name and seven columns, each string paired with an int
 * position from 1 to 7 in declaration order.
 */
package com.adventnet.connector;

public final class CONNECTORLLMCONFIG
{
	private CONNECTORLLMCONFIG(){}
	public static final String TABLE = "ConnectorLLMConfig";

	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	public static final String RERANKER_MODEL = "RERANKER_MODEL";
	public static final int RERANKER_MODEL_IDX = 2;
	public static final String SUMMARIZER_MODEL = "SUMMARIZER_MODEL";
	public static final int SUMMARIZER_MODEL_IDX = 3;
	public static final String CONVERSATIONAL_MODEL = "CONVERSATIONAL_MODEL";
	public static final int CONVERSATIONAL_MODEL_IDX = 4;
	/**
	 * The three VECTORIZER_ columns sit at 5 to 7 here but at 2 to 4 in CONNECTORVECTORIZERCONFIG,
	 * so one class's index constants cannot stand in for the other's.
	 */
	public static final String VECTORIZER_MODEL = "VECTORIZER_MODEL";
	public static final int VECTORIZER_MODEL_IDX = 5;
	public static final String VECTORIZER_DIMENSION = "VECTORIZER_DIMENSION";
	public static final int VECTORIZER_DIMENSION_IDX = 6;
	public static final String VECTORIZER_INSTRUCTION = "VECTORIZER_INSTRUCTION";
	public static final int VECTORIZER_INSTRUCTION_IDX = 7;

}
