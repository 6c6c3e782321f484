/*
 * Holds the table name ProjectsVectorChangeCollector and nine column names, each paired with an
 * int index numbered 1 to 9 in declaration order. Callers use the name to refer to a column and
 * the index to refer to its position.
 */
package com.adventnet.zohosearch;

public final class PROJECTSVECTORCHANGECOLLECTOR
{
	/**
	 * The private constructor keeps the class from being instantiated outside itself, so it serves
	 * only as a holder of static constants.
	 */
	private PROJECTSVECTORCHANGECOLLECTOR(){}
	public static final String TABLE="ProjectsVectorChangeCollector";
	/**
	 * These are compile-time constants, so Java copies their values into each class that reads
	 * them. Changing one means rebuilding those classes too.
	 */
	public static final String ID="ID";
	public static final int ID_IDX=1;
	public static final String ZOID="ZOID";
	public static final int ZOID_IDX=2;
	public static final String ENTITY_ID="ENTITY_ID";
	public static final int ENTITY_ID_IDX=3;
	public static final String MODULE_ID="MODULE_ID";
	public static final int MODULE_ID_IDX=4;
	public static final String PROJECT_ID="PROJECT_ID";
	public static final int PROJECT_ID_IDX=5;
	public static final String CHANGE_TYPE="CHANGE_TYPE";
	public static final int CHANGE_TYPE_IDX=6;
	public static final String FAIL_PROCESSED="FAIL_PROCESSED";
	public static final int FAIL_PROCESSED_IDX=7;
	public static final String CHANGE_DATA="CHANGE_DATA";
	public static final int CHANGE_DATA_IDX=8;
	public static final String RECEIVED_TIME="RECEIVED_TIME";
	public static final int RECEIVED_TIME_IDX=9;
}
