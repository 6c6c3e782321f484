/*
 * Names the ConnectorVectorizerConfig table and five columns, each paired with its position from 1
 * to 5 in declaration order.
 */
package com.adventnet.connector;

public final class CONNECTORVECTORIZERCONFIG
{
	private CONNECTORVECTORIZERCONFIG(){}
	public static final String TABLE = "ConnectorVectorizerConfig";

	/**
	 * VECTOR_CONFIG_ID is position 1 here and 17 in FIELDCONFIGTABLE.
	 */
	public static final String VECTOR_CONFIG_ID = "VECTOR_CONFIG_ID";
	public static final int VECTOR_CONFIG_ID_IDX = 1;
	public static final String VECTORIZER_MODEL = "VECTORIZER_MODEL";
	public static final int VECTORIZER_MODEL_IDX = 2;
	public static final String VECTORIZER_DIMENSION = "VECTORIZER_DIMENSION";
	public static final int VECTORIZER_DIMENSION_IDX = 3;
	public static final String VECTORIZER_INSTRUCTION = "VECTORIZER_INSTRUCTION";
	public static final int VECTORIZER_INSTRUCTION_IDX = 4;
	/**
	 * VECTORIZER_DC, at 5, has no counterpart in CONNECTORLLMCONFIG.
	 */
	public static final String VECTORIZER_DC = "VECTORIZER_DC";
	public static final int VECTORIZER_DC_IDX = 5;

}
