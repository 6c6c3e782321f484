/*
 * Holds the table name ProposalChangeCollector and ten column names with indices 1 to 10. The
 * layout follows PROJECTSVECTORCHANGECOLLECTOR, except that ZSOID, RESOURCE_ID and
 * BASE_SERVICE_NAME replace ZOID, ENTITY_ID and PROJECT_ID, and MODULE_ID stays at 4.
 */
package com.adventnet.zohosearch;

public final class PROPOSALCHANGECOLLECTOR
{
	private PROPOSALCHANGECOLLECTOR(){}
	public static final String TABLE="ProposalChangeCollector";
	public static final String ID="ID";
	public static final int ID_IDX=1;
	public static final String ZSOID="ZSOID";
	public static final int ZSOID_IDX=2;
	public static final String RESOURCE_ID="RESOURCE_ID";
	public static final int RESOURCE_ID_IDX=3;
	public static final String MODULE_ID="MODULE_ID";
	public static final int MODULE_ID_IDX=4;
	public static final String BASE_SERVICE_NAME="BASE_SERVICE_NAME";
	public static final int BASE_SERVICE_NAME_IDX=5;
	public static final String CHANGE_TYPE="CHANGE_TYPE";
	public static final int CHANGE_TYPE_IDX=6;
	public static final String FAIL_PROCESSED="FAIL_PROCESSED";
	public static final int FAIL_PROCESSED_IDX=7;
	public static final String CHANGE_DATA="CHANGE_DATA";
	public static final int CHANGE_DATA_IDX=8;
	public static final String RECEIVED_TIME="RECEIVED_TIME";
	public static final int RECEIVED_TIME_IDX=9;
	/**
	 * NOTIFY_ID comes after RECEIVED_TIME at index 10, one column beyond the nine of
	 * PROJECTSVECTORCHANGECOLLECTOR.
	 */
	public static final String NOTIFY_ID="NOTIFY_ID";
	public static final int NOTIFY_ID_IDX=10;
}
