/*
 * Shared constants for delta services: config file paths, configuration property keys, XML tag and
 * attribute names, retention setting names, and two enums that map cleanup status and deletion
 * type to integer codes.
 */
package com.adventnet.zoho.search.index.deltaindex;

public class DeltaServiceConstants {

	public static final String PRODUCER_CONFIG_XML_PATH = "conf/zohosearch/delta-service-producer-config.xml";
	public static final String DELTA_INDEX_RETENTION_POLICIES_PATH = "conf/zohosearch/delta-index-retention-policies.xml";
	public static final String VECTOR = "vector";

	/**
	 * Property keys that control retries for failed rows whose primary-key IDs are missing in the
	 * parent service.
	 */
	public static final String RETRY_FOR_PK_MISSING_IN_PARENT = "delta-service-is-retry-enabled-for-pkIds-missing-in-parent";
	public static final String MAX_RETRY_FOR_PK_MISSING_IN_PARENT = "delta-service-max-retries-for-pkIds-missing-in-parent";
	public static final String PK_MISSING_IN_PARENT_SLEEP_TIME= "delta-service-failed-row-missing-pkid-retry-sleep-time-in-ms";
	public static final String FAILED_ROWS_FETCH_COUNT= "no-of-failed-rows-fetches-for-delta-service";
	public static final String FAILED_ROWS_PROCESS_COUNT= "no-of-delta-service-failed-rows-to-process-per-fetch";

	public static final String DELTA_SERVICE_PRODUCER_CONFIG = "DeltaServiceProducerConfig";
	public static final String DELTA_SERVICE = "DeltaService";
	public static final String EXTRACT_MODULE = "ExtractModule";
	public static final String ID = "ID";
	public static final String FIELD = "FIELD";
	public static final String VALUE = "Value";
	public static final String NAME = "NAME";
	public static final String WHITELISTED_CONFIG = "WhiteListedConfig";
	/**
	 * Suffix added to a delta service name to form its batch-size property key; for a service
	 * named x, the key is x-bulk-change-batch-count.
	 */
	public static final String BULK_CHANGE_BATCH_COUNT = "-bulk-change-batch-count";

	public static final String ALL_MODULES = "-1";
	
	public static final String RETENTION_PERIOD_IN_DAYS = "retention-period-in-days";
	public static final String VECTOR_INDEX_CREATION_IN_DAYS = "vector-index-creation-in-days";
	public static final String MAX_DOCS_COUNT = "max-docs-count";
	public static final String DESCRIPTION = "description";
	
	/**
	 * Same value as the NO_DELETION code below.
	 */
	public static final int NO_DELETION_POLICY = -1;
	/**
	 * Each status carries an integer code; FAILED uses -1 and the others count up from 0.
	 */
	public enum DELTA_INDEX_CLEANUP_STATUS	{
		TO_BE_CLEANEDUP(0),
		STARTED_CLEANUP(1),
		COMPLETED_CLEANUP(2),
		FAILED(-1);
		
		private final int statusCode;
		
		DELTA_INDEX_CLEANUP_STATUS(int statusCode)	{
			this.statusCode = statusCode;
		}
		
		public int getStatusCode(){
			return statusCode;
		}
		 /**
		  * This lookup is an instance method, so it must be called on some constant. For example,
		  * FAILED.getCleanupStatusEnum(2) scans values() and returns COMPLETED_CLEANUP. An unknown
		  * code throws IllegalArgumentException.
		  */
		 public  DELTA_INDEX_CLEANUP_STATUS  getCleanupStatusEnum(int statusCode) {
		        for (DELTA_INDEX_CLEANUP_STATUS status : DELTA_INDEX_CLEANUP_STATUS.values()) {
		            if (status.getStatusCode() == statusCode) {
		                return status;
		            }
		        }
		        throw new IllegalArgumentException("Invalid status code: " + statusCode);
		    }
	}
	
	public enum DELTA_INDEX_DELETION_TYPE	{
		TIME_BASED_IDX_DELETION(1),
		DOCUMENT_COUNT_BASED_IDX_DELETION(2),
		NO_DELETION(-1);
		
		private final int deletionType;
		
		DELTA_INDEX_DELETION_TYPE(int deletionType)	{
			this.deletionType = deletionType;
		}
		
		public int getDeletionType(){
			return deletionType;
		}
		/**
		 * Unlike the status lookup, this one is static. getDeletionTypeEnum(2) returns
		 * DOCUMENT_COUNT_BASED_IDX_DELETION, and an unknown code throws IllegalArgumentException
		 * with a message that says status code.
		 */
		public static DELTA_INDEX_DELETION_TYPE getDeletionTypeEnum(int deletionType) {
		        for (DELTA_INDEX_DELETION_TYPE status : DELTA_INDEX_DELETION_TYPE.values()) {
		            if (status.getDeletionType() == deletionType) {
		                return status;
		            }
		        }
		        throw new IllegalArgumentException("Invalid status code: " + deletionType);
		    }
	}
}
