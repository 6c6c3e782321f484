package com.adventnet.zoho.search.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class hold all util methods which can be used by transformer plugin
 * implementation of Data provider at middleware.
 * 
 */
public class DataProviderTransformerUtil {

	/**
	 * Copies enum fields into enumDataJson as each config entry directs. Returns true only if at
	 * least one value was taken from changeDataJson; an empty config array, or one holding only
	 * DEFAULT_VALUE entries, returns false even though enumDataJson may be filled. Each element
	 * must be a JSONObject with WORKGRAPH_FIELD_NAME. Entries sharing a field name overwrite
	 * earlier ones.
	 */
	public static boolean checkAndPopulateEnumData( JSONArray enumDataConfigArr,
			JSONObject enumDataJson, JSONObject changeDataJson ) {

		boolean isValidChangeData = false;
		for( Object config : enumDataConfigArr ) {
			JSONObject configJson = ( JSONObject ) config;
			String workGraphFieldName = configJson
					.getString( "WORKGRAPH_FIELD_NAME" );

			// A DEFAULT_VALUE entry always wins and never reads EXTRACT_FROM_FIELD, so it needs no
			// such key. It does not count as valid change data.
			if( configJson.has( "DEFAULT_VALUE" ) ) {
				String defaultValue = configJson.getString( "DEFAULT_VALUE" );
				enumDataJson.put( workGraphFieldName, defaultValue );
				continue;
			}

			String serviceFieldName = configJson.getString( "EXTRACT_FROM_FIELD" );
			// A source field missing from the change data is skipped silently, leaving that field
			// unset.
			if( changeDataJson.has( serviceFieldName ) ) {
				isValidChangeData = true;
				enumDataJson.put( workGraphFieldName,
						changeDataJson.get( serviceFieldName ) );
			}
		}
		return isValidChangeData;
	}

	/**
	 * Returns an change data object for the ENUM_INDEX_CONFIGURATION message.
	 * 
	 * @param serviceName
	 *            - Service name whose record is to be update in Workgraph.
	 * @param storeName
	 *            - Store id for the record.
	 * @param moduleId
	 *            - Module id for the record.
	 * @param entityId
	 *            - Entity id for the record.
	 * @param changeObject
	 *            - Service change object which is used to extract data for the
	 *            ENUM update in Workgraph.
	 * @param enumDataProcessingConfig
	 *            - Configuration used to process the ENUM field update records.
	 * @param isIDSearchDisabledModule
	 *            - Tells if IDSearch is enabled for the given module.
	 * @param workGraphModuleId
	 *            - Module id which has to be used in Workgraph's ENUM index
	 *            message.
	 * @return - returns the change object for the ENUM_INDEX_CONFIGURATION
	 *         message.
	 */
	public static JSONObject getEnumChangeDataObject( String serviceName,
			String storeName, String moduleId, String entityId,
			JSONObject changeObject, JSONArray enumDataProcessingConfig,
			boolean isIDSearchDisabledModule, String workGraphModuleId ) {

		// Returns null when no enum value came from the change object, so callers must check for
		// null. No update criteria is passed.
		JSONObject enumDataJson = new JSONObject();
		boolean isValidChangeData = checkAndPopulateEnumData(
				enumDataProcessingConfig, enumDataJson, changeObject );
		if( isValidChangeData ) {
			return getChangeObjForENUMMessage( serviceName, storeName, moduleId,
					entityId, isIDSearchDisabledModule, enumDataJson, null,
					workGraphModuleId );
		} else {
			return null;
		}
	}

	/**
	 * Returns the change data json object for ENUM index creation. This will
	 * fill up the typical inputs required to form change data object for ENUM
	 * configuration. The ENUM JSON object can be filled up independently since
	 * services have different ways to extract and transform.
	 * 
	 * @param serviceName
	 *            - Originating service name
	 * @param storeName
	 *            - storeId of the originating service.
	 * @param enumModuleId
	 *            - ModuleId which is to be passed on to the ENUM index server.
	 * @param pkID
	 *            - Primary key of the update which has ENUM field updates.
	 * @param isIDSearchDisabled
	 *            - tells if Index Search is to be disabled for this module
	 * @param enumDataJson
	 *            - The actual portion of the change data which contains the
	 *            ENUM information. This is have to be populated before calling
	 *            this method.
	 */
	public static JSONObject getChangeObjForENUMMessage( String serviceName,
			String storeName, String enumModuleId, String pkID,
			boolean isIDSearchDisabled, JSONObject enumDataJson,
			JSONObject criteriaJson, String workGraphModuleId ) {
		JSONObject changeObj = new JSONObject();
		JSONObject changeDataJson = new JSONObject();
		String enumStoreName = getENUMIndexStore( storeName );
		changeDataJson.put( "enum_service_name", serviceName );
		changeDataJson.put( "service_store_name", storeName );
		changeDataJson.put( "enum_module_id", enumModuleId );
		if( criteriaJson != null ) {
			changeDataJson.put( "update_criteria", criteriaJson );
		}
		if( !isIDSearchDisabled ) {
			// value_id is left out entirely when ID search is disabled.
			changeDataJson.put( "value_id", pkID );
		}

		// Enum fields are copied after the fixed keys, so an enum field with the same name
		// replaces them. enum_source_type is written afterwards and cannot be replaced.
		for( String key : enumDataJson.keySet() ) {
			changeDataJson.put( key, String.valueOf( enumDataJson.get( key ) ) );
		}
		changeDataJson.put( "enum_source_type", "2" );

		changeObj.put( "CHANGE_DATA", changeDataJson );
		changeObj.put( "ZID", enumStoreName );
		changeObj.put( "STORE_NAME", enumStoreName );
		changeObj.put( "MODULE_ID", workGraphModuleId );
		// Combines the original store name with pkID, e.g. "12345_678", while ZID and STORE_NAME
		// hold the hashed bucket store.
		changeObj.put( "ENTITY_ID", storeName + "_" + pkID );

		return changeObj;
	}

	public static String getENUMIndexStore( String storeName ) {
		// storeName must parse as a long, or NumberFormatException is thrown. Only the last
		// decimal digit picks the bucket, e.g. "12345" gives "5_enum_index"; a negative id keeps
		// its sign, so "-12345" gives "-5_enum_index".
		long hashedStore = Long.parseLong( storeName ) % 10;
		return hashedStore + "_enum_index";
	}
}
