/*
 * Loads search field definitions from XML files in the server's configuration directory and keeps
 * them in static maps keyed by service name, "service_moduleId" or "service_fieldGroupId", serving
 * them through the FieldConfigPlugin lookup methods. init must run before any lookup: it resets
 * most maps, parses the per-module field-type files and then the common-fields files, copies each
 * parent service's configuration into its child services, and finally adds exclusion lists to
 * default file fields. Field definitions are stored as JSON strings, while numeric, file, copy,
 * facet, analyzer, vector and similar attributes are spread into side maps as each field is
 * parsed. Lookups read these maps and usually merge a module's entries with the service-wide
 * entries and the entries of the module's field groups. Apart from optimisedFieldDetailsMap, all
 * maps are plain HashMaps with no locking.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.search.index.IndexException;
import com.adventnet.zoho.search.plugin.FieldConfigPlugin;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All state is static, so every instance of this plugin reads and writes the same loaded
 * configuration; creating several instances does not load anything twice.
 */
public class DefaultFieldConfigPluginImpl implements FieldConfigPlugin
{
	private static final Logger LOGGER = Logger.getLogger(DefaultFieldConfigPluginImpl.class.getName());
	/**
	 * Lazily filled by getFieldsFromCache with the merged module fields under "service_moduleId";
	 * cleanupFieldPropMap does not reset it, so entries cached before a later init keep their
	 * earlier contents.
	 */
	private static HashMap<String, JSONObject> fieldDetailsCacheMap = new HashMap<>();
	/**
	 * Lazily filled by getFieldsFromCache with each service's common fields; like
	 * fieldDetailsCacheMap it is not reset by cleanupFieldPropMap.
	 */
	private static HashMap<String, JSONObject> commonFieldsCacheMap = new HashMap<>();
	private static HashMap<String, String> servicesVsDefaultFileMap = new HashMap<>();//Keys - "ServiceName_ModuleId
	private static HashMap<String, String> servicesFieldGroupKeyVsDefaultFileMap = new HashMap<>();//Keys - "ServiceName_FieldGroupId
	/**
	 * Maps a service name or "service_moduleId" key to a map of field name to integer field type,
	 * holding only the types 1 to 4 that collectNumericFields accepts.
	 */
	private static HashMap<String, HashMap> servicesVsNumericFieldsMap = new HashMap<>();	
	/**
	 * Raw map of service name to a JSONObject of field name to analyzer type string, written by
	 * collectAnalyzersPerField and returned as is by getAnalyzerPerFieldData.
	 */
	private static HashMap servicesVsAnalyzerPerFieldMap = new HashMap();
	private static HashMap<String, JSONObject> servicesVsCustomAnalyzerPerFieldMap = new HashMap<String, JSONObject>();
	/**
	 * Custom analyzer name to a JSONObject with a "char_filter" array, a "token_filter" array and
	 * a "tokenizer" object; only analyzers that declare a tokenizer are stored.
	 */
	private static HashMap customAnalyzerDataMap = new HashMap();
	private static HashMap<String, JSONObject> serviceVsIndexSimilarityPerFieldMap = new HashMap<String, JSONObject>();
	/**
	 * Key (service or "service_moduleId") to a JSONObject of field name to index preference,
	 * holding only string fields whose preference is 2 or 5.
	 */
	private static HashMap serviceModulesVsNotAnalyzedStringFieldsMap = new HashMap();
	private static HashMap servicesVsFileFieldsMap = new HashMap();//Keys - "ServiceName_ModuleId
	private static HashMap serviceFieldGroupkeyVsFileFieldsMap = new HashMap();//Keys - "ServiceName_FieldGroupId
	/**
	 * Key to the list of fields whose FIELD_TYPE is "12"; the list keeps duplicates if a name is
	 * defined twice.
	 */
	private static HashMap<String, ArrayList<String>> serviceModuleVsVectorFieldsMap = new HashMap<>();
	private static HashMap<String,ArrayList<String>> serviceModuleVsRerankerFieldsMap = new HashMap<>();
	/**
	 * Service name to the set of file field names across all of its modules and field groups,
	 * since collectFileFieldName is always called with the bare service name.
	 */
	private static HashMap<String, Set> servicesVsFileFieldsNameList = new HashMap<>();
	private static HashMap servicesVsCachedFileFieldsMap = new HashMap();//Keys - "ServiceName_ModuleId
	private static HashMap serviceVsCallBackFieldsMap = new HashMap();//Keys - "ServiceName_ModuleId
	private static HashMap<String, JSONObject> serviceVsCopyFieldsMap = new HashMap<>();//Keys - ServiceName or ServiceName_ModuleId
	private static HashMap<String, JSONObject> serviceFieldGroupVsCopyFieldsMap = new HashMap<>();//Keys - serviceFieldGroupKey
	private static HashMap<String, HashMap<String , List<String>>> serviceModuleVsCopyFieldConfigMap = new  HashMap<>(); //serviceModuleKey -> (copyFieldName -> source field names)
	private static HashMap<String, HashMap<String , List<String>>> serviceFieldGroupVsCopyFieldConfigMap = new  HashMap<>(); //serviceFieldGroupKey -> (copyFieldName -> source field names)
	/**
	 * Key to a JSONArray of file fields not marked as the default file field; these arrays become
	 * the "fil" lists of those fields and the "fel" list of the default file field.
	 */
	private static JSONObject servicesVsSpecificfileFields = new JSONObject();//Files are excluded here
	private static JSONObject servicesFieldGroupKeyVsSpecificFileFields = new JSONObject();//Files are excluded here
	private static HashMap servicesVsMigrationIdxJsonMap = new HashMap(); //store only migration idx data
	/**
	 * Field definitions are kept as JSON strings, so every read builds a fresh JSONObject and
	 * callers can change the result without altering the loaded configuration.
	 */
	private static HashMap<String, String> fieldDetailsMap = new HashMap<>(); //order: {{ServiceName_ModuleId , fieldDetails} , {ServiceName, fieldDetails}}
	private static HashMap<String, String> serviceFieldGroupkeyVsFieldsMap = new HashMap<>(); //order: {"ServiceName_FieldGroupId" , fieldDetails}
	private static HashMap<String, List<String>> serviceVsModulesMap = new HashMap<>();
	/**
	 * "service_moduleId" to an ArrayList of field group ids linked to that module by FieldGroup
	 * elements under Module or ModuleRange.
	 */
	private static HashMap serviceModuleKeyVsfieldGroupIdMap = new HashMap();
	/**
	 * Concurrent cache of optimised field JSON strings keyed by "service_moduleId" or by service
	 * name, filled on first request by the optimised-map getters.
	 */
	private static ConcurrentHashMap<String,String>optimisedFieldDetailsMap = new ConcurrentHashMap<>();
	private static HashMap<String, List> servicesVsDocvalueMap = new HashMap<>();
	private static HashMap<String, List> servicesVsAggregationMap = new HashMap<>();
	/**
	 * Service name to module id (or "default" for service-level fields) to the set of field names
	 * with AGGREGATION set to true.
	 */
	private static HashMap<String, HashMap<String, Set<String>>> moduleWiseServicesVsAggregationMap = new HashMap<>();
	private static HashMap<String, List> servicesVsFacetFieldsMap = new HashMap<String, List>();
	private static HashMap servicesVsNumericFacetMap = new HashMap<>();
	private static HashMap<String, JSONObject> servicesVsMultiValuedFieldsMap = new HashMap<String, JSONObject>();
	private static HashMap<String, JSONObject> servicesVsNumericOprFieldsMap = new HashMap<String, JSONObject>();
	private static HashMap<String, HashSet<String>> serviceVsVectorizationEnabledFields = new HashMap<>();
	private static HashMap<String, HashMap> servicesVsSummaryFieldMap = new HashMap<String, HashMap>();
	/**
	 * Every SERVICE_NAME seen in any loaded file, in first-seen order; getServiceVsFieldConfigObj
	 * builds one properties object per entry.
	 */
	private static ArrayList<String> fieldMapServicesList = new ArrayList<>();
	/**
	 * Child service to the service named in its PARENT_SERVICE_NAME attribute;
	 * loadParentServiceConfigurationToChildService walks it after all files are parsed.
	 */
	private static HashMap<String, String> childVsParentServiceMap = new HashMap<>();
	private static final HashSet<Integer> EDGEGRAM_ANALYZERS = new HashSet<>();
	/**
	 * Meta keys that must be equal in parent and child for a field both define;
	 * validateAndMergeParentAndChildFieldsJSON throws on a mismatch in any of them.
	 */
	public static List<String> configurationsToBeValidated = new ArrayList<String>(Arrays.asList("t", "i", "a"));
        /**
         * "service_moduleId" to field names whose IS_MANDATORY_VECTOR_FIELD attribute is not
         * "true".
         */
        public static HashMap<String, List<String>> serviceModuleVsNonMandateVectorFields = new HashMap<String, List<String>>();

	/**
	 * A FieldNameSuffix range is rejected when RANGE_END - RANGE_START reaches 1000: 0..999 gives
	 * 1000 names and passes, 0..1000 fails.
	 */
	private static final int FIELD_RANGE_LIMIT = 1000;
	/**
	 * A ModuleRange is rejected when RANGE_END - RANGE_START reaches 5000: 1..5000 gives 5000
	 * modules and passes, 0..5000 fails.
	 */
	private static final int MODULE_RANGE_LIMIT = 5000;
	/**
	 * Caches the split "<service>-changed-fields" configuration value per service once it has been
	 * read as non-null.
	 */
	private static Map<String, String[]> fieldsToRefreshMap = new HashMap<>();

	/**
	 * Order matters: the maps must be filled from the XML files before parent configuration can be
	 * copied into children, and the default-file "fel" lists are added last so that the default
	 * file entries copied to child services get them too.
	 */
	public static void init() throws Exception {
            loadDefaultFieldConfig();
            loadParentServiceConfigurationToChildService();
            loadEdgeGramAnalyzersSet();
            addDefaultFileFieldIndexMetaToFieldDetailsMap();
            addDefaultFileFieldIndexMetaToServiceFieldGroupKeyVsFieldsMap();
	}

	/**
	 * Per-module field-type files are parsed before the common-fields files; both write into the
	 * same maps, so a key defined in both accumulates fields from each.
	 */
	private static void loadDefaultFieldConfig() throws Exception {
		cleanupFieldPropMap();
		loadFieldsMetaConfig();
		loadCommonFieldsConfig();
		LOGGER.log(Level.INFO, " In DefaultFieldConfigPlugin, fieldMapServicesList >>>>>{0}", fieldMapServicesList);
		LOGGER.log(Level.INFO, " In DefaultFieldConfigPlugin, serviceVsModulesMap >>>>>{0}", serviceVsModulesMap);
		LOGGER.log(Level.INFO, " In DefaultFieldConfigPlugin, serviceModuleKeyVsfieldGroupIdMap >>>>>{0}", serviceModuleKeyVsfieldGroupIdMap);
		LOGGER.log(Level.FINEST, " In DefaultFieldConfigPlugin, serviceFieldGroupkeyVsFieldsMap >>>>>{0}", serviceFieldGroupkeyVsFieldsMap);
	}

	/**
	 * Fills the analyzer type codes that visitElement_DefaultFieldType resets to "0" for file
	 * fields; the set is never cleared, so repeated calls only re-add the same values.
	 */
	private static void loadEdgeGramAnalyzersSet() {
		EDGEGRAM_ANALYZERS.add(9);
		EDGEGRAM_ANALYZERS.add(10);
		EDGEGRAM_ANALYZERS.add(11);
		EDGEGRAM_ANALYZERS.add(12);
		EDGEGRAM_ANALYZERS.add(14);
	}

	/**
	 * Replaces the maps with new instances instead of clearing them, so a map handed out earlier
	 * (for example by getAllServiceNumericFields) keeps the old data. childVsParentServiceMap,
	 * fieldMapServicesList, serviceModuleKeyVsfieldGroupIdMap, the facet, aggregation,
	 * multi-valued, numeric-operation, migration and file-name maps and both field caches are not
	 * reset here, so another init adds to what they already hold.
	 */
	private static void cleanupFieldPropMap()
	{
		servicesVsDefaultFileMap = new HashMap<>();
		servicesFieldGroupKeyVsDefaultFileMap = new HashMap<>();
		serviceVsCopyFieldsMap = new HashMap<>();
		serviceFieldGroupVsCopyFieldsMap = new HashMap<>();
		serviceModuleVsCopyFieldConfigMap = new  HashMap<>();
		serviceFieldGroupVsCopyFieldConfigMap = new  HashMap<>();
		servicesVsNumericFieldsMap = new HashMap<>();
		servicesVsNumericFacetMap = new HashMap<>();
		servicesVsFileFieldsMap = new HashMap();
		serviceFieldGroupkeyVsFileFieldsMap = new HashMap();
		serviceModuleVsVectorFieldsMap = new HashMap<>();
		serviceModuleVsRerankerFieldsMap = new HashMap<>();
		serviceVsVectorizationEnabledFields = new HashMap<>();
		serviceModulesVsNotAnalyzedStringFieldsMap = new HashMap<>();
		servicesVsAnalyzerPerFieldMap = new HashMap<>();
		servicesVsCustomAnalyzerPerFieldMap = new HashMap<String, JSONObject>();
		customAnalyzerDataMap = new HashMap();
		serviceVsIndexSimilarityPerFieldMap = new HashMap<String, JSONObject>();
		servicesVsSpecificfileFields = new JSONObject();
		servicesFieldGroupKeyVsSpecificFileFields = new JSONObject();
		fieldDetailsMap = new HashMap<>();
		serviceFieldGroupkeyVsFieldsMap = new HashMap<>();
		servicesVsCachedFileFieldsMap = new HashMap();
		serviceVsCallBackFieldsMap = new HashMap();
		serviceVsModulesMap = new HashMap<>();
		servicesVsDocvalueMap = new HashMap<>();
		optimisedFieldDetailsMap = new ConcurrentHashMap<>();
		servicesVsSummaryFieldMap = new HashMap<String, HashMap>();
                
                serviceModuleVsNonMandateVectorFields = new HashMap<String, List<String>>();

	}
	/**
	 * For each child service, every module of its parent is copied or merged into the child under
	 * "child_moduleId", followed by the parent's service-level entries. The parent's module list
	 * is iterated without a null check, so a parent service with no registered module makes
	 * loading fail. Throughout, the child's own entries win over the parent's, except for the "t",
	 * "i" and "a" meta keys of shared fields, which must match.
	 */
	public static void loadParentServiceConfigurationToChildService() throws Exception{
		for(String childService : childVsParentServiceMap.keySet()){
			String parentService= childVsParentServiceMap.get(childService);
			List<String> parentModuleIdsList = serviceVsModulesMap.get(parentService);
			for (String parentModuleId : parentModuleIdsList) {
				String parentKey = parentService+"_"+parentModuleId;
				String childKey = childService+"_"+parentModuleId;
				// The child merges only when it lists the same module id itself; otherwise it
				// simply takes the parent's field JSON string for that module.
				if(serviceVsModulesMap.containsKey(childService) && serviceVsModulesMap.get(childService).contains(parentModuleId)){
					String parentModuleFieldsStr = fieldDetailsMap.get(parentKey);
					// When the parent has no fields for this module the child's own fields are
					// left as they are.
					if(parentModuleFieldsStr!=null && !parentModuleFieldsStr.trim().isEmpty()){
					JSONObject parentModuleFields = new JSONObject(fieldDetailsMap.getOrDefault(parentKey,""));
					JSONObject childModuleFields = fieldDetailsMap.containsKey(childKey) ? new JSONObject(fieldDetailsMap.get(childKey)) : new JSONObject();
					// A child that lists the module without declaring any fields for it gets the
					// parent's fields.
					childModuleFields = validateAndMergeParentAndChildFieldsJSON(childService,childModuleFields,parentModuleFields);
					fieldDetailsMap.put(childKey, childModuleFields.toString());
					}
				}
				else{
					// The stored value is the parent's string or null; a null value reads the same
					// as an absent key in every later fieldDetailsMap.get check.
					fieldDetailsMap.put(childKey, fieldDetailsMap.get(parentKey));
				}
                                ///////////////field group(start)/////////////////
                                ArrayList groupIdList = getFieldGroupIds(parentKey);
                                // Field group ids are read from the parent before
                                // mergeParentAndChildConfigList further down adds them to the
                                // child's own group list, so only the parent's groups are merged
                                // here.
                                for (Object groupId : groupIdList) {
                                    String parentGroupIdKey = parentService+"_"+groupId;
                                    String childGroupIdKey = childService+"_"+groupId;
                                    if(serviceFieldGroupkeyVsFieldsMap.get(parentGroupIdKey)!=null) {
                                        if(serviceFieldGroupkeyVsFieldsMap.containsKey(childGroupIdKey)) {
                                            JSONObject parentGroupFieldsJSON = new JSONObject(serviceFieldGroupkeyVsFieldsMap.get(parentGroupIdKey));
                                            JSONObject childGroupFieldsJSON = new JSONObject(serviceFieldGroupkeyVsFieldsMap.get(childGroupIdKey));
                                            childGroupFieldsJSON = validateAndMergeParentAndChildFieldsJSON(childService,childGroupFieldsJSON,parentGroupFieldsJSON);
                                            serviceFieldGroupkeyVsFieldsMap.put(childGroupIdKey, childGroupFieldsJSON.toString());
                                        } else {
                                          // A child with no definition for the group gets the
                                          // parent's JSON string unchanged.
                                          serviceFieldGroupkeyVsFieldsMap.put(childGroupIdKey, serviceFieldGroupkeyVsFieldsMap.get(parentGroupIdKey));                                
                                        }
                                    }  
                                }
                                ///////////////field group(end)/////////////////
                                
				if(servicesVsDefaultFileMap.containsKey(parentKey)){
					// The parent's default file field replaces any default file field the child
					// declared for the same module.
					servicesVsDefaultFileMap.put(childKey, servicesVsDefaultFileMap.get(parentKey));
				}
				
				// Default file fields of the parent's field groups are carried over only where the
				// parent group has one, replacing the child group's own value.
				if(serviceModuleKeyVsfieldGroupIdMap.containsKey(parentKey)){
					List groupIds = (List) serviceModuleKeyVsfieldGroupIdMap.get(parentKey);
					for (Object group : groupIds) {
						String parentGroupIdKey = parentService+"_"+group;
						String childGroupIdKey = childService+"_"+group;
						if (servicesFieldGroupKeyVsDefaultFileMap.containsKey(parentGroupIdKey))
						servicesFieldGroupKeyVsDefaultFileMap.put(childGroupIdKey, servicesFieldGroupKeyVsDefaultFileMap.get(parentGroupIdKey));
					}
				}
				// From here each module-level side map gets the parent's entries added to the
				// child key, with the child's existing entries winning on conflicts.
				mergeParentAndChildConfigList(parentKey,childKey,serviceModuleKeyVsfieldGroupIdMap);
				mergeParentAndChildConfigMap(parentKey,childKey,serviceModuleVsCopyFieldConfigMap);
				mergeParentAndChildConfigMap(parentKey,childKey,serviceFieldGroupVsCopyFieldConfigMap);
				mergeParentAndChildConfigJSON(parentKey,childKey,serviceVsCopyFieldsMap);
				mergeParentAndChildConfigJSON(parentKey,childKey,serviceFieldGroupVsCopyFieldsMap);
				mergeParentAndChildConfigMap(parentKey,childKey,servicesVsNumericFieldsMap);
				mergeParentAndChildConfigMap(parentKey,childKey,servicesVsSummaryFieldMap);
				mergeParentAndChildConfigJSON(parentKey,childKey,serviceModulesVsNotAnalyzedStringFieldsMap);
				mergeParentAndChildConfigMap(parentKey,childKey,servicesVsFileFieldsMap);
				mergeParentAndChildConfigMap(parentKey,childKey,serviceFieldGroupkeyVsFileFieldsMap);
				mergeParentAndChildConfigMap(parentKey,childKey,servicesVsCachedFileFieldsMap);
				mergeParentAndChildConfigJSONArray(parentKey, childKey, servicesVsSpecificfileFields);
				mergeParentAndChildConfigJSONArray(parentKey, childKey, servicesFieldGroupKeyVsSpecificFileFields);
				mergeParentAndChildConfigList(parentKey, childKey,servicesVsFacetFieldsMap); 
				mergeParentAndChildConfigList(parentKey, childKey,serviceModuleVsVectorFieldsMap);
				mergeParentAndChildConfigList(parentKey, childKey,serviceModuleVsRerankerFieldsMap);
			}
			// The module lists are merged only after the loop, so the loop above walks just the
			// parent's modules while the child ends up with the union of both lists.
			mergeParentAndChildConfigList(parentService,childService,serviceVsModulesMap);
                	// validateAndMergeParentAndChildFieldsJSON changes childCommonFields in place,
                	// which is why its return value is not needed before serializing it back.
                	if(fieldDetailsMap.containsKey(childService)) {
                            JSONObject childCommonFields = new JSONObject(fieldDetailsMap.get(childService));
                            validateAndMergeParentAndChildFieldsJSON(childService,childCommonFields,new JSONObject(fieldDetailsMap.getOrDefault(parentService, "{}")));
                            fieldDetailsMap.put(childService,childCommonFields.toString());
                        } else {
                          // A child without service-level fields takes the parent's string, which
                          // may be null when the parent has none either.
                          fieldDetailsMap.put(childService, fieldDetailsMap.get(parentService));
                        }
			// The same merges are repeated with the bare service names as keys, covering the
			// service-wide entries rather than the per-module ones.
			mergeParentAndChildConfigMap(parentService,childService,servicesVsSummaryFieldMap);
			mergeParentAndChildConfigMap(parentService,childService,servicesVsNumericFieldsMap);
			mergeParentAndChildConfigJSON(parentService,childService,servicesVsNumericOprFieldsMap);
			mergeParentAndChildConfigJSON(parentService,childService,servicesVsMultiValuedFieldsMap);
			mergeParentAndChildConfigJSON(parentService,childService,serviceVsIndexSimilarityPerFieldMap);
			mergeParentAndChildConfigJSON(parentService,childService,servicesVsCustomAnalyzerPerFieldMap);
			mergeParentAndChildConfigJSON(parentService,childService,serviceModulesVsNotAnalyzedStringFieldsMap);
			mergeParentAndChildConfigMap(parentService,childService,serviceVsCallBackFieldsMap);
			mergeParentAndChildConfigJSON(parentService,childService,serviceVsCopyFieldsMap);
			mergeParentAndChildConfigJSON(parentService,childService,serviceFieldGroupVsCopyFieldsMap);
			mergeParentAndChildConfigMap(parentService,childService,servicesVsFileFieldsMap);
			mergeParentAndChildConfigMap(parentService,childService,serviceFieldGroupkeyVsFileFieldsMap);
			mergeParentAndChildConfigMap(parentService,childService,servicesVsCachedFileFieldsMap);
			mergeParentAndChildConfigList(parentService, childService,servicesVsFacetFieldsMap); 
			mergeParentAndChildConfigJSON(parentService, childService,serviceModulesVsNotAnalyzedStringFieldsMap);
			mergeParentAndChildConfigJSON(parentService, childService,servicesVsNumericFacetMap);
			mergeParentAndChildConfigSet(parentService, childService, servicesVsFileFieldsNameList);
			mergeParentAndChildConfigList(parentService, childService,serviceModuleVsVectorFieldsMap);
			mergeParentAndChildConfigList(parentService, childService,serviceModuleVsRerankerFieldsMap);
			mergeParentAndChildConfigJSON(parentService,childService,servicesVsCustomAnalyzerPerFieldMap);
			mergeParentAndChildConfigJSON(parentService,childService,servicesVsAnalyzerPerFieldMap);
			mergeParentAndChildConfigJSON(parentService,childService,servicesVsMigrationIdxJsonMap);
		}
	}
	
	
	/**
	 * Merges lists as a set union: with child [1, 2] and parent [2, 3] the child becomes a new
	 * list holding 1, 2 and 3 in hash order, so the original order is lost. A child with no entry
	 * is given the parent's list object itself, so both keys then share one list.
	 */
	private static void mergeParentAndChildConfigList(String parentKey, String childKey,HashMap configMap){
		if(configMap.containsKey(childKey)){
			List childArr = (List)configMap.get(childKey);
			if(configMap.containsKey(parentKey)){
				HashSet childSet = new HashSet<>(childArr);
				childSet.addAll((List)configMap.get(parentKey));
				configMap.put(childKey, new ArrayList<>(childSet));
			}	
		}
		else if(configMap.containsKey(parentKey)){
			configMap.put(childKey,configMap.get(parentKey));
		}
	}
	
	/**
	 * Adds the parent's elements into the child's existing set in place; a child with no entry
	 * shares the parent's set object.
	 */
	private static void mergeParentAndChildConfigSet(String parentKey, String childKey,HashMap configMap){
		if(configMap.containsKey(childKey)){
			Set childArr = (Set)configMap.get(childKey);
			if(configMap.containsKey(parentKey)){
                            childArr.addAll((Set)configMap.get(parentKey));
			}	
		}
		else if(configMap.containsKey(parentKey)){
			configMap.put(childKey,configMap.get(parentKey));
		}
	}
	
	
	/**
	 * Keys already in the child map are kept; missing keys are copied from the parent. A null
	 * parent leaves the child unchanged because accumulateServiceMap ignores it, and a child with
	 * no entry shares the parent's map object.
	 */
	private static void mergeParentAndChildConfigMap(String parentKey, String childKey,HashMap configMap){
		if(configMap.containsKey(childKey)){
			HashMap childMap = (HashMap)configMap.get(childKey);
			accumulateServiceMap(childMap, (HashMap)configMap.get(parentKey));
		}
		else if(configMap.containsKey(parentKey)){
			configMap.put(childKey,configMap.get(parentKey));
		}
	}
	
	/**
	 * The same child-wins merge for JSONObject values, done by accumulateTwoFieldsJSON; an absent
	 * child key is pointed at the parent's object.
	 */
	private static void mergeParentAndChildConfigJSON(String parentKey, String childKey,HashMap configMap){
		if(configMap.containsKey(childKey)){
                    JSONObject childMap = (JSONObject)configMap.get(childKey);
                    accumulateTwoFieldsJSON(childMap, (JSONObject)configMap.get(parentKey));
		}
		else if(configMap.containsKey(parentKey)){
                    configMap.put(childKey,configMap.get(parentKey));
		}
	}
	
	/**
	 * Appends every parent element to the child's array without removing duplicates: child ["a"]
	 * and parent ["a", "b"] give ["a", "a", "b"].
	 */
	private static void mergeParentAndChildConfigJSONArray(String parentKey, String childKey, JSONObject configJsonObj){
		if(configJsonObj.has(childKey)){
			if(configJsonObj.has(parentKey)){
				JSONArray childArr = (JSONArray)configJsonObj.get(childKey);
				JSONArray parentArr = (JSONArray)configJsonObj.get(parentKey);
				for(int i=0; i<parentArr.length(); i++){
					childArr.put(parentArr.get(i));
				}
			}
		}
		else if(configJsonObj.has(parentKey)){
			configJsonObj.put(childKey,configJsonObj.get(parentKey));
		}
	}
	
	/**
	 * Custom analyzers are loaded before any field file is parsed, because fields naming a
	 * CUSTOM_ANALYZER_ID are checked against customAnalyzerDataMap while they are read. Files are
	 * visited in the order File.listFiles returns them, which carries no ordering guarantee, so
	 * fields defined for the same key in several files are applied in that order.
	 */
	private static void loadFieldsMetaConfig() throws Exception
	{

		DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
		String serverHome = ServerUtil.getServerHomeURL();
		File dir = new File(serverHome, "conf/zohosearch/");
                CustomAnalyzerConfigLoader.loadConfig();
                populateCustomAnalyzerData();
		File[] files = dir.listFiles(new FilenameFilterImpl());

		for (File xmlfile : files) {
			// Files whose root element is not DefaultServiceEntry are skipped without a log entry.
			Document doc = docBuilder.parse(xmlfile);
			Element element = doc.getDocumentElement();
			if (element != null && element.getTagName().equals("DefaultServiceEntry")) {
				visitElement_DefaultServiceEntry(element, xmlfile);
			}
		}
		LOGGER.log(Level.INFO, "  childVsParentServiceMap >>>>>{0}", childVsParentServiceMap);
		LOGGER.log(Level.FINER, " serviceVsDefaultFile >>>>>{0}", servicesVsDefaultFileMap);
		LOGGER.log(Level.FINER, " serviceFieldGroupKeyVsDefaultFile >>>>>{0}", servicesFieldGroupKeyVsDefaultFileMap);
		LOGGER.log(Level.FINER, " servicesVsSpecificfileFields >>>>>{0}", servicesVsSpecificfileFields);
		LOGGER.log(Level.FINER, " servicesFieldGroupKeyVsSpecificFileFields >>>>>{0}", servicesFieldGroupKeyVsSpecificFileFields);
                
	}
        
        /**
         * The enum maps from CustomAnalyzerConfigLoader serve as whitelists: every tokenizer,
         * token filter and character filter name must appear among their values. The no-argument
         * SchemaFactory.newSchema() validates against the schemas the XML document itself points
         * to, so a validation error aborts init. Each custom_analyzer element becomes an object
         * such as {"char_filter":[...], "token_filter":[...], "tokenizer":{"name":...,
         * "config":{...}}}.
         */
        private static void populateCustomAnalyzerData() throws Exception{
            Map<String,Map<Integer,String>> customAnalyzerEnumMap = CustomAnalyzerConfigLoader.getCustomAnalyzerEnumMap();
            Map<Integer,String> tokenizerEnumMap = customAnalyzerEnumMap.get("tokenizer");
            Map<Integer,String> tokenFilterEnumMap = customAnalyzerEnumMap.get("token_filter");
            Map<Integer,String> characterFilterEnumMap = customAnalyzerEnumMap.get("char_filter");
            
            SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            Schema schema = factory.newSchema();
            Validator validator = schema.newValidator();
            String serverHome = ServerUtil.getServerHomeURL();
            validator.validate(new StreamSource(new File(serverHome, "/conf/zohosearch/custom-analyzer.xml")));
            
            DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder();
            Document document = documentBuilder.parse(new File(serverHome, "/conf/zohosearch/custom-analyzer.xml"));
            document.getDocumentElement().normalize();
            
            Element rootElement = document.getDocumentElement();
            NodeList customAnalyzerNodes = rootElement.getElementsByTagName("custom_analyzer");
            
            for(int i=0;i<customAnalyzerNodes.getLength();i++){
                Element customAnalyzerElement = (Element) customAnalyzerNodes.item(i);
                JSONObject customAnalyzerObject = new JSONObject();
                
                //char_filters
                Element charFiltersElement = (Element) customAnalyzerElement.getElementsByTagName("char_filters").item(0);
                // Only the first char_filters element is read; when it is missing the analyzer
                // still gets an empty "char_filter" array.
                filterElementToJsonArray(charFiltersElement, characterFilterEnumMap, customAnalyzerObject,"char_filter");
                
                //token_filters
                Element tokenFiltersElement = (Element) customAnalyzerElement.getElementsByTagName("token_filters").item(0);
                filterElementToJsonArray(tokenFiltersElement, tokenFilterEnumMap, customAnalyzerObject,"token_filter");
                
                //tokenizer
                Element tokenizerElement = (Element) customAnalyzerElement.getElementsByTagName("tokenizer").item(0);
                // An analyzer without a tokenizer is logged and not stored, so a field that names
                // it later fails with "Custom Analyzer Data not found".
                if(tokenizerElement!=null){
                    JSONObject tokenizerObject = elementToJsonObject(tokenizerElement, tokenizerEnumMap);
                    customAnalyzerObject.put("tokenizer", tokenizerObject);
                    
                    // Analyzers are keyed by their name attribute; a later analyzer with the same
                    // name replaces an earlier one.
                    customAnalyzerDataMap.put(customAnalyzerElement.getAttribute("name"), customAnalyzerObject);
                }else{
                    LOGGER.log(Level.INFO, "  There is no tokenizer for CustomAnalyzer ");
                }
            }
            
        }
	
	/**
	 * Handles the files ending in -commonfields-type.xml, which hold service-level fields, field
	 * groups and migration entries instead of module definitions.
	 */
	private static void loadCommonFieldsConfig() throws Exception
	{
		DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
		String serverHome = ServerUtil.getServerHomeURL();
		File dir = new File(serverHome,"conf/zohosearch/");
		File[] files = dir.listFiles(new CommonFieldsFilter());
			
		for (File xmlfile : files)
		{
			Document doc = docBuilder.parse(xmlfile);
			Element element = doc.getDocumentElement();
			if (element != null && element.getTagName().equals("DefaultServiceEntry"))
			{
				visitElement_CommonFieldsDefaultServiceEntry(element,serverHome,xmlfile);
			}
		}
		LOGGER.log(Level.INFO, " childVsParentServiceMap >>>>>{0}", childVsParentServiceMap);
		LOGGER.log(Level.FINER, " serviceVsDefaultFile >>>>>{0}", servicesVsDefaultFileMap);
		LOGGER.log(Level.FINER, " serviceFieldGroupKeyVsDefaultFile >>>>>{0}", servicesFieldGroupKeyVsDefaultFileMap);
		LOGGER.log(Level.FINER, " servicesVsSpecificfileFields >>>>>{0}", servicesVsSpecificfileFields);
		LOGGER.log(Level.FINER, " servicesFieldGroupKeyVsSpecificFileFields >>>>>{0}", servicesFieldGroupKeyVsSpecificFileFields);
	}
	
	/**
	 * Attributes are scanned for SERVICE_NAME and PARENT_SERVICE_NAME; a child service is
	 * registered in childVsParentServiceMap and skips schema validation, while any other service
	 * must pass common_field_type_validator.xsd. Child elements then dispatch to field-type or
	 * migration handling.
	 */
	private static void visitElement_CommonFieldsDefaultServiceEntry(Element element,String serverHome, File xmlfile) throws Exception
	{
		String serviceName=null;
		String parentServiceName=null;
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
		{
			Attr attr = (Attr) attrs.item(i);
			if (attr.getName().equals("SERVICE_NAME")){
				serviceName = attr.getValue();
				if(!fieldMapServicesList.contains(serviceName)){
					fieldMapServicesList.add(serviceName);
				}
			}
			if (attr.getName().equals("PARENT_SERVICE_NAME")){
				parentServiceName = attr.getValue();
			}            
		}
		// When SERVICE_NAME is missing, serviceName stays null and a null key is stored for the
		// child service.
		if(parentServiceName != null){
			childVsParentServiceMap.put(serviceName, parentServiceName);
			LOGGER.log(Level.INFO,"{0} service has parent service {1} , so common field xsd validation skipped for the service",new Object[]{serviceName,parentServiceName});
		}
		else{
			File xsdFile = new File(serverHome, "conf/zohosearch/common_field_type_validator.xsd");
			validateXmlWithXsd(xsdFile, xmlfile);
		}
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
	    {
	        Node node = nodes.item(i);
	        switch (node.getNodeType())
	        {
	            case Node.ELEMENT_NODE:
					Element nodeElement = (Element) node;
					if (nodeElement.getTagName().equals("DefaultFieldTypeEntry"))
					{
						visitElement_DefaultFieldTypeEntry(nodeElement, serviceName);
					}
					else if(nodeElement.getTagName().equals("MigrationFieldEntry"))
					{
						visitElement_MigrationFieldEntry(nodeElement, serviceName);
					}
	                break;
	        }
	    }
	}
	
	/**
	 * Same attribute handling as the common-fields visitor, but validated against
	 * field_type_validator.xsd and dispatching DefaultModuleEntry instead of MigrationFieldEntry.
	 */
	private static void visitElement_DefaultServiceEntry(Element element, File xmlFile) throws Exception
	{
		String serviceName=null;
		String parentServiceName=null;
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
		{
			Attr attr = (Attr) attrs.item(i);
			if (attr.getName().equals("SERVICE_NAME")){
				serviceName = attr.getValue();
				if(!fieldMapServicesList.contains(serviceName)){
					fieldMapServicesList.add(serviceName);
				}
			}
			if (attr.getName().equals("PARENT_SERVICE_NAME")){
				parentServiceName = attr.getValue();
			}            
		}
		if(parentServiceName != null){
			childVsParentServiceMap.put(serviceName, parentServiceName);
			LOGGER.log(Level.INFO,"{0} service has parent service {1} , so xsd validation skipped for the service",new Object[]{serviceName,parentServiceName});
		}
		else{
			String serverHome = ServerUtil.getServerHomeURL();
			File xsdFile = new File(serverHome, "conf/zohosearch/field_type_validator.xsd");
			validateXmlWithXsd(xsdFile, xmlFile);
		}
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
	    {
	        Node node = nodes.item(i);
	        switch (node.getNodeType())
	        {
	            case Node.ELEMENT_NODE:
	                Element nodeElement = (Element) node;
	                if (nodeElement.getTagName().equals("DefaultFieldTypeEntry"))
	                	visitElement_DefaultFieldTypeEntry(nodeElement, serviceName);
	                else if (nodeElement.getTagName().equals("DefaultModuleEntry"))
	                    visitElement_DefaultModuleEntry(nodeElement, serviceName);
	                break;
	        }
	    }
	}
	
	/**
	 * A new SchemaFactory and Schema are built for each file; the Validator throws on the first
	 * schema error, which stops init.
	 */
	private static void validateXmlWithXsd(File xsdFile, File xmlFile) throws Exception {
		SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		Schema schema = factory.newSchema(xsdFile);
		Validator validator = schema.newValidator();
		validator.validate(new StreamSource(xmlFile));
	}
	
	
	/**
	 * Only ModuleGroup children register modules; other element names are ignored.
	 */
	private static void visitElement_DefaultModuleEntry(Element element, String serviceName) throws Exception
	{
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			switch (node.getNodeType())
			{
				case Node.ELEMENT_NODE:
					Element nodeElement = (Element) node;
					if (nodeElement.getTagName().equals("ModuleGroup"))
					{
						visitElement_ModuleGroup(nodeElement, serviceName);
					}
					break;
			}
		}
	}
	
	/**
	 * Walks MigrationFieldConf children and ignores other elements.
	 */
	private static void visitElement_MigrationFieldEntry(Element element,String serviceName) throws Exception{
		
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			switch (node.getNodeType())
			{
				case Node.ELEMENT_NODE:
					Element nodeElement = (Element) node;
					if (nodeElement.getTagName().equals("MigrationFieldConf"))
					{
						visitElement_MigrationFieldConf(nodeElement, serviceName);
					}
					break;
			}
		}
		
	}
	
	/**
	 * FIELD_NAME and ANALYZER_TYPE must both be present, since getNamedItem returns null for a
	 * missing attribute. The result for a field is {"a": analyzer}, and a later entry for the same
	 * field in the same service replaces it.
	 */
	private static void visitElement_MigrationFieldConf(Element nodeElement, String serviceName) {
		
		NamedNodeMap attrib = nodeElement.getAttributes();
		String fieldName = attrib.getNamedItem("FIELD_NAME").getNodeValue();
		String migrationAnalyzer = attrib.getNamedItem("ANALYZER_TYPE").getNodeValue();
		JSONObject idxConfJson = new JSONObject();
		idxConfJson.put("a", migrationAnalyzer);
		collectMigrationIdxJsonForField(serviceName, fieldName, idxConfJson);
	}
	
	/**
	 * A ModuleGroup may mix ModuleRange and Module children; both register module ids and their
	 * field group links.
	 */
	private static void visitElement_ModuleGroup(Element element, String serviceName) throws Exception
	{
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			switch (node.getNodeType())
			{
				case Node.ELEMENT_NODE:
					Element nodeElement = (Element) node;
					if (nodeElement.getTagName().equals("ModuleRange"))
					{
						visitElement_ModuleRange(nodeElement, serviceName);
					}
					else if(nodeElement.getTagName().equals("Module")){
							visitElement_Module(nodeElement, serviceName);
					}
					break;
			}
		}
	}
	
	/**
	 * The ID is registered even when the Module element has no FieldGroup children, which is
	 * enough for it to count as a known module in the lookups.
	 */
	private static void visitElement_Module(Element element, String serviceName) throws Exception
	{
		NamedNodeMap moduleAttrsMap = element.getAttributes();
		String id = moduleAttrsMap.getNamedItem("ID").getNodeValue();
		storeDefaultModuleIds(serviceName, id);
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			switch (node.getNodeType())
			{
				case Node.ELEMENT_NODE:
					Element nodeElement = (Element) node;
					if (nodeElement.getTagName().equals("FieldGroup"))
					{
						visitElement_FieldGroup(nodeElement, serviceName, id);
					}
					break;
			}
		}
	}
	
	
	/**
	 * Examples: RANGE_START 1 and RANGE_END 3 register modules "1", "2" and "3", each linked to
	 * every FieldGroup child. A start greater than a positive end, such as 10 and 5, passes the
	 * check but registers nothing, because the loop runs zero times.
	 */
	private static void visitElement_ModuleRange(Element element, String serviceName) throws Exception
	{
		NamedNodeMap moduleRangeAttrsMap = element.getAttributes();
		int start = Integer.parseInt(moduleRangeAttrsMap.getNamedItem("RANGE_START").getNodeValue());
		int end = Integer.parseInt(moduleRangeAttrsMap.getNamedItem("RANGE_END").getNodeValue());
		if(start < 0 || end <= 0  || end - start >= MODULE_RANGE_LIMIT){
			throw new Exception("Exception in loading modules from xml with start = "+start+" &end = "+end+" &range = "+(end-start)+" for the service "+serviceName);
		}
		for (int k = start; k <= end; k++) {
			String moduleid = ""+k;
			storeDefaultModuleIds(serviceName, moduleid);
			// The child nodes are read again for every module id in the range, so each module gets
			// the same field group links.
			NodeList nodes = element.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Node node = nodes.item(i);
				switch (node.getNodeType())
				{
					case Node.ELEMENT_NODE:
						Element nodeElement = (Element) node;
						if (nodeElement.getTagName().equals("FieldGroup"))
						{
							visitElement_FieldGroup(nodeElement, serviceName, moduleid);
						} 
						break;
				}
			}
			}
	}
	
	/**
	 * Only records the module-to-group link; the group's fields come from FieldGroup elements
	 * under DefaultFieldTypeEntry, handled by visitElement_FieldGroupElement.
	 */
	private static void visitElement_FieldGroup(Element element, String serviceName,String moduleId) throws Exception
	{
		NamedNodeMap moduleRangeAttrsMap = element.getAttributes();
		String id = moduleRangeAttrsMap.getNamedItem("ID").getNodeValue();
        storeFieldGroupIds(serviceName+"_"+moduleId, id);
	}
	
	/**
	 * DefaultFieldType directly under this entry is stored under the bare service name, Module
	 * children under "service_moduleId", and FieldGroup children under "service_fieldGroupId".
	 */
	private static void visitElement_DefaultFieldTypeEntry(Element element, String serviceName) throws Exception
	{
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			switch (node.getNodeType())
			{
				case Node.ELEMENT_NODE:
					Element nodeElement = (Element) node;
					if (nodeElement.getTagName().equals("Module"))
					{
						visitElement_ModuleElement(nodeElement, serviceName);
					}
					else if (nodeElement.getTagName().equals("DefaultFieldType"))
					{
						String key=serviceName;
						// With a null module id, visitElement_DefaultFieldType uses the service
						// name alone as the key for its side maps too.
						visitElement_DefaultFieldType(nodeElement, key, serviceName,null,fieldDetailsMap);
					}
					else if (nodeElement.getTagName().equals("FieldGroup"))
					{
						visitElement_FieldGroupElement(nodeElement, serviceName);
					}
					break;
			}
		}
	}
	
	/**
	 * Group fields go into serviceFieldGroupkeyVsFieldsMap with isFieldGroup set. Since the module
	 * id passed is null, their numeric, facet, summary and similar side entries land under the
	 * bare service name.
	 */
	private static void visitElement_FieldGroupElement(Element element, String serviceName) throws Exception
	{
		NamedNodeMap moduleRangeAttrsMap = element.getAttributes();
		String fieldGroupId = moduleRangeAttrsMap.getNamedItem("ID").getNodeValue();
		String fieldGroupKey = serviceName+"_"+fieldGroupId;
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			switch (node.getNodeType())
			{
				case Node.ELEMENT_NODE:
					Element nodeElement = (Element) node;
					if (nodeElement.getTagName().equals("DefaultFieldType"))
					{
						visitElement_DefaultFieldType(nodeElement, fieldGroupKey, serviceName, null, serviceFieldGroupkeyVsFieldsMap, true);	
					}	
					break;
			}
		}
	}
	
	/**
	 * Only the first attribute is checked for ID; if it is some other attribute, moduleId stays
	 * null and the key becomes "service_null".
	 */
	private static void visitElement_ModuleElement(Element element, String serviceName) throws Exception
	{
		String moduleId = null;
		NamedNodeMap attrs = element.getAttributes();
		Attr attr = (Attr) attrs.item(0);
		if (attr.getName().equals("ID"))
		{
			moduleId = attr.getValue();
		}
		String key=serviceName+"_"+moduleId;
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			switch (node.getNodeType())
			{
				case Node.ELEMENT_NODE:
					Element nodeElement = (Element) node;
					if (nodeElement.getTagName().equals("DefaultFieldType"))
					{
						visitElement_DefaultFieldType(nodeElement, key, serviceName,moduleId,fieldDetailsMap);
					}
					break;
			}
		}
	}
	
	/**
	 * Defaults isFieldGroup to false, so copy fields, default file fields and file fields are
	 * recorded under the module or service key rather than a field group key.
	 */
	private static void visitElement_DefaultFieldType(Element element, String key, String serviceName,String moduleId, HashMap fieldDetailsMap) throws Exception
	{
		visitElement_DefaultFieldType(element,key,serviceName,moduleId,fieldDetailsMap, false);
	}
	
	/**
	 * Reads one DefaultFieldType element. Attributes are collected into locals, FIELD_NAME or a
	 * FIELD_NAME_PREFIX with FieldNameSuffix ranges gives the list of field names, and CopyToField
	 * children build the copy targets. One "im" meta object is then built per name and stored
	 * under key in the fieldDetailsMap parameter, which hides the static field of the same name
	 * and is serviceFieldGroupkeyVsFieldsMap for groups. Every rule violation throws and stops
	 * loading.
	 */
	private static void visitElement_DefaultFieldType(Element element, String key, String serviceName,String moduleId, HashMap fieldDetailsMap, boolean isFieldGroup) throws Exception
	{
		String serviceModuleKey = serviceName; 
		if (moduleId != null)
			serviceModuleKey = serviceName+"_"+moduleId;
		String fieldname = null;
		String fieldNamePrefix = null;
		ArrayList<String> fieldNameList = new ArrayList<>();
		String fieldType = null; 
		String indexPreference = null;	
		String stored = null;	
		// Unset attributes fall back to these defaults: "ne" and "af" are on, "d", "f", "mvf" and
		// aggregation are off, and the null values are only written when configured.
		String addToNonEmpty = "1";
		String allFields = "1";
		String docValue = "0";
		String facet = "0";
		String aggregation = "0";
		String multiValued = null;	// will be checked for null
		String numericOpr = null;	// will be checked for null
		String analyzer = null;
		String customAnalyzer = null;
		String indexSimilarity = null;
		String splitValues = "0";
		String docValueForLucene9 = null;
		JSONArray copyToManyField = null;
		String defaultFileField = null;
		String vectorSimilarityType = null;
		String vectorization = null;
                // RERANKER_FIELDS and VECTORIZATION are kept as raw strings and later read with
                // Boolean.parseBoolean, which accepts "true" in any letter case.
                String rerankerMetaFields = "false";//default value is false
                String isMandateVectorField = "1";
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
		{
			Attr attr = (Attr) attrs.item(i);
			// Attribute names are trimmed; an unknown attribute is logged at SEVERE and ignored
			// rather than rejected.
			switch(attr.getName().trim()) {
			
			case "FIELD_NAME":
				fieldname = attr.getValue().trim();
				fieldNameList.add(fieldname);
				break;
			case "FIELD_NAME_PREFIX":
				fieldNamePrefix = attr.getValue().trim();
				break;
			case "FIELD_TYPE":
				fieldType = attr.getValue().trim();
				break;
			case "STORED":
				stored = convertBooleanToInt(attr.getValue().trim());
				break;
			case "ADD_TO_NONEMPTY_FIELD":
				addToNonEmpty = convertBooleanToInt(attr.getValue().trim());
				break;
			case "ALL_FIELDS":
				allFields = convertBooleanToInt(attr.getValue().trim());
				break;
			case "DOCVALUE":
				docValue = convertBooleanToInt(attr.getValue().trim());
				break;
			case "AGGREGATION":
				aggregation = convertBooleanToInt(attr.getValue().trim());
				break;
			case "FACET":
				facet = convertBooleanToInt(attr.getValue().trim());
				break;
			case "MULTI_VALUED": 
				multiValued = convertBooleanToInt(attr.getValue().trim());
				break;
			case "NUMERIC_OPR_FIELD":
				numericOpr = convertBooleanToInt(attr.getValue().trim());
				break;
			case "ANALYZER_TYPE":
				analyzer = attr.getValue().trim();
				break;
			case "CUSTOM_ANALYZER_ID":
				customAnalyzer = attr.getValue().trim();
				break;
			case "INDEX_SIMILARITY_TYPE":
				indexSimilarity = attr.getValue().trim();
				break;
			case "INDEX_PREFERENCE":
				indexPreference = attr.getValue().trim();
				break;
			case "DEFAULT_FILE_FIELD":
				defaultFileField = attr.getValue().trim();
				break;
			case "SPLIT_VALUES_FOR_FACETING":
				splitValues = convertBooleanToInt(attr.getValue().trim());
				break;
			case "DOCVALUE_FOR_LUCENE9":
				docValueForLucene9 = convertBooleanToInt(attr.getValue().trim());
				break;
			case "VECTOR_SIMILARITY_TYPE":
				vectorSimilarityType = attr.getValue().trim();
				break;
			case "VECTORIZATION":
				vectorization = attr.getValue().trim();
				break;
                        case "RERANKER_FIELDS":
                                rerankerMetaFields = attr.getValue().trim();
                                break;
                        case "IS_MANDATORY_VECTOR_FIELD":
                                isMandateVectorField = convertBooleanToInt(attr.getValue().trim());
                                break;
			default:
				LOGGER.log(Level.SEVERE, "Extra attribute  found in field type xml file under the module and for the service {0} and attribute name is {1} ",new Object[]{key,attr.getName().trim()});
				break;
			}
		}
                
                // Records the field names under serviceName plus "_" plus the module id when
                // IS_MANDATORY_VECTOR_FIELD is set to anything other than "true".
                if(isMandateVectorField.equals("0")) {
                    
                  serviceModuleVsNonMandateVectorFields.putIfAbsent(serviceName+"_"+moduleId,new ArrayList<>());
                  serviceModuleVsNonMandateVectorFields.get(serviceName+"_"+moduleId).addAll(fieldNameList);
                }
		
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
	    {
	        Node node = nodes.item(i);
	        switch (node.getNodeType())
	        {
	            case Node.ELEMENT_NODE:
	                Element nodeElement = (Element) node;
	                if (nodeElement.getTagName().equals("CopyToField") )
	                {	               
	                	// One JSONArray collects every CopyToField value of the element and is
	                	// shared by the meta of every field name the element produces.
	                	if (copyToManyField == null)
	                		copyToManyField = new JSONArray();
	                	String copyField = node.getTextContent().trim();
	                	copyToManyField.put(copyField);
	                	// The copy target is recorded twice: as a name-to-itself entry in the copy
	                	// fields map and as target to source list in the copy field config map,
	                	// keyed by the group key for field groups or by the module or service key
	                	// otherwise.
	                	if(isFieldGroup){
	                		collectCopyFieldsForFieldGroup(copyField,  key);
	                		collectCopyFieldConfigForFieldGroup(key, fieldname, copyField);
	                	}
	                	else{
		                	collectCopyFields(copyField,  serviceModuleKey);
		                	collectCopyFieldConfig(serviceModuleKey, fieldname, copyField);                                                                                                                                            
                        	}
	                } 
	                else if(nodeElement.getTagName().equals("FieldNameSuffix") )
					{
						// FieldNameSuffix needs FIELD_NAME_PREFIX and forbids FIELD_NAME. With
						// prefix "cf_", RANGE_START 1 and RANGE_END 3 the names cf_1, cf_2 and
						// cf_3 are added.
						if(fieldNamePrefix == null) {
							throw new Exception("Service: "+serviceName+" - FieldNamePrefix is needed for element with FieldNameSuffix ");
						}
						if(fieldname != null) {
							throw new Exception("Service: "+serviceName+" - FieldName: "+fieldname+" attribute is invalid for element with FieldNameSuffix .");
						}
						NamedNodeMap fieldGroupAttrsMap = nodeElement.getAttributes();
						int start = Integer.parseInt(fieldGroupAttrsMap.getNamedItem("RANGE_START").getNodeValue());
						int end = Integer.parseInt(fieldGroupAttrsMap.getNamedItem("RANGE_END").getNodeValue());
						if(start < 0 || end <= 0  || end - start >= FIELD_RANGE_LIMIT){
							throw new Exception("Exception in loading fields from xml with start = "+start+" &end = "+end+" &range = "+(end-start)+" for the key "+key);
						}
						for (int k = start; k <= end; k++) {
							fieldname = fieldNamePrefix+k;
							fieldNameList.add(fieldname);
							// Resetting fieldname keeps the FIELD_NAME check at the next
							// FieldNameSuffix sibling from rejecting the names generated here.
							fieldname = null;
						}
					}
					break;
	        }
	    }
		
		JSONObject fieldDetailsObject = null;
		// Definitions already stored under the key are parsed so that several elements and files
		// add to the same JSON; a new key is stored at once as an empty object.
		if (fieldDetailsMap.get(key)!= null)
		{
			String fieldDetailsString = (String) fieldDetailsMap.get(key);
			fieldDetailsObject = new JSONObject(fieldDetailsString);
		}
		else
		{
			fieldDetailsObject = new JSONObject();
			fieldDetailsMap.put(key, fieldDetailsObject.toString());
		}
		for (String fieldName : fieldNameList) {
			JSONObject fieldObject = new JSONObject();
			JSONObject indexMetaObject = new JSONObject();
			// org.json's put removes the key when the value is null, so "t", "i", "s", "ct" and
			// "dl9" only appear in the meta when their source was set.
			indexMetaObject.put("t", fieldType);
			indexMetaObject.put("i", indexPreference);
			indexMetaObject.put("s", stored);
			indexMetaObject.put("ne", addToNonEmpty);
			indexMetaObject.put("af", allFields);
			indexMetaObject.put("d", docValue);
			indexMetaObject.put("f", facet);
			indexMetaObject.put("mvf", splitValues);
			indexMetaObject.put("ct", copyToManyField);
			indexMetaObject.put("dl9", docValueForLucene9);
			if (vectorSimilarityType != null)
				indexMetaObject.put("vst", vectorSimilarityType);
			if (multiValued != null) {
				/**
				 * Adding key 'mvfn' only when multi_valued attribute is configured at
				 * field_type.xml.
				 */
				indexMetaObject.put("mvfn", multiValued);
				collectMultiValuedFields(serviceName, fieldName, fieldType);
			}
			if (numericOpr != null) {
				/**
				 * Adding key 'num_op' only when numeric attribute is configured at
				 * field_type.xml.
				 */
				indexMetaObject.put("num_op", numericOpr);
				collectNumericOprFields(serviceName, fieldName, fieldType);
			}
					
			// Vectorization and reranker settings apply per name; vectorization is collected under
			// the service name, the reranker fields under the module key.
			if (Boolean.parseBoolean(vectorization)){
				collectVectorizationEnabledFields(serviceName, fieldName);
			}
                        
                       if (Boolean.parseBoolean(rerankerMetaFields)){
				collectRerankerFieldName(serviceModuleKey, fieldName);
			}
			// FIELD_TYPE must be present, as it is read without a null check; "5" and "11" count
			// as file fields, "1" to "4" as numeric and "12" as vector.
			boolean isFileField=fieldType.equals("5")||fieldType.equals("11");
			boolean isNumericField=fieldType.equals("1")||fieldType.equals("2") || fieldType.equals("4")||fieldType.equals("3");
			boolean isVectorField=fieldType.equals("12");
			// The four checks reject: an analyzer on a numeric field, MULTI_VALUED true on a
			// numeric field, NUMERIC_OPR_FIELD true on a non-numeric field, and MULTI_VALUED true
			// together with DOCVALUE true.
			if(isNumericField && analyzer != null) { //Analyzer cannot be set in case of numeric field.
				throw new Exception("Analyzer cannot be set to a numeric field");
			}
			if ( isNumericField && multiValued != null && multiValued.equals(convertBooleanToInt("true"))) {
				throw new Exception(
						"Numeric Fields cannot be set with MultiValued field Type");
			}
			if (!isNumericField && numericOpr != null && numericOpr.equals(convertBooleanToInt("true"))) {
				throw new Exception(
						"Non Numeric Fields cannot be set with NumericOperation field type");
			}
			if (multiValued != null && multiValued.equals(convertBooleanToInt("true")) && docValue.equals(convertBooleanToInt("true"))) {
				throw new Exception(
						"MultiValued Fields cannot be set with DocValue enabled");
			}
			// ANALYZER_TYPE must be an integer string, since it is parsed with Integer.parseInt.
			if(analyzer != null){
				/* Handling implementation of CustomAnalyzer(Analyzer Type as 100 or 101, CustomAnalyzer Id should be present)*/
				int analyzerType = Integer.parseInt(analyzer);
				// Types 100 and 101 need a CUSTOM_ANALYZER_ID naming a loaded analyzer; every
				// other type rejects CUSTOM_ANALYZER_ID. A file field whose custom analyzer is
				// keyword or ngram based gets neither "perfieldca" nor a custom analyzer entry.
				if(analyzerType == 100 || analyzerType == 101) {
					if(isFileField && isKeywordOrNgram(customAnalyzer)){
						//A file field whose custom analyzer uses a keyword tokenizer or an ngram filter falls back to the default analyzer.
						analyzer = "0";
					}else{
						if(customAnalyzer==null) {
							throw new Exception("Custom Analyzer Id not found");
						} else if(!customAnalyzerDataMap.containsKey(customAnalyzer)) {
							throw new Exception("Custom Analyzer Data not found");
						}
						indexMetaObject.put("perfieldca", customAnalyzer);
						collectCustomAnalyzersPerField(serviceName, fieldName, customAnalyzer);
					}
				}else{
					if(customAnalyzer != null) {
						throw new Exception("Custom Analyzer cannot applied to this analyzer type");
					}
				}
				/** Checking the conflict of NGram analyzers with file field type */
				if( EDGEGRAM_ANALYZERS.contains(analyzerType) && isFileField ) {
					// The analyzer value written to the meta and to the per-field analyzer map
					// below is the reset "0", not the configured type.
					analyzer = "0";
				}
				indexMetaObject.put("a", analyzer);
				collectAnalyzersPerField(serviceName, fieldName, analyzer);                                
			}
			
			// INDEX_SIMILARITY_TYPE is copied to the meta under "sim" and collected per service
			// and field.
			if(indexSimilarity != null){
				indexMetaObject.put("sim", indexSimilarity);
				collectIndexSimilarityPerField(serviceName,fieldName,indexSimilarity);
			}
			// Facet fields are listed under the service or "service_moduleId" key; numeric facet
			// types are kept per service only.
			if(facet.equals("1") ) {
				// Code to store facet field
				loadDefaultFacetField(serviceName, fieldName,moduleId);
				if(isNumericField)
				{
					// Code to store numeric facet field
					loadDefaultNumericFacetField(serviceName, fieldName, fieldType);
				}				
			}
			
			// Every file field also gets a companion entry, named by
			// FieldUtil.getOCRObjectFieldName, holding the default meta with "af" set to "0".
			if(isFileField){
						fieldDetailsObject.put(FieldUtil.getOCRObjectFieldName(fieldName), getFieldConfigForObjectField());
						if (isFieldGroup) {
							// A field group may have only one default file field; a second one
							// throws. Module and service defaults below have no such check, and a
							// later one replaces an earlier one.
							if (defaultFileField != null && Boolean.parseBoolean(defaultFileField)) {
								if (servicesFieldGroupKeyVsDefaultFileMap
												.containsKey(key)) {
									throw new Exception("Default file field is already set for the field group "
											+ key
											+ " with field name "
											+ servicesFieldGroupKeyVsDefaultFileMap.get(key));
								} else {
									servicesFieldGroupKeyVsDefaultFileMap.put(key, fieldName);
								}
							} else {
								// Non-default file fields are appended to the key's list, and
								// "fil" points at that shared array. Fields of the same element
								// are serialized after the last of them is appended, so names cf_1
								// and cf_2 both end with ["cf_1", "cf_2"]; a field from an earlier
								// element keeps the list as it was when that element was written.
								if (servicesFieldGroupKeyVsSpecificFileFields.has(key)) {
									servicesFieldGroupKeyVsSpecificFileFields.accumulate(key, fieldName);
								} else {
									JSONArray fileArr = new JSONArray();
									fileArr.put(fieldName);
									servicesFieldGroupKeyVsSpecificFileFields.put(key, fileArr);
								}
								indexMetaObject.put("fil",servicesFieldGroupKeyVsSpecificFileFields.get(key));
								// The field is recorded in the group's file field map, which
								// accepts only type "5", and its name is added to the service-wide
								// file name set.
								collectFileFieldsForFieldGroup(fieldObject, fieldName, fieldType, key);
								collectFileFieldName(fieldName, serviceName);
							}
						} else {
							if (defaultFileField != null && Boolean.parseBoolean(defaultFileField)) {
								// The default file field is not added to the specific list, so it
								// never appears in its own "fel" exclusion list built later by
								// addDefaultFileFieldIndexMetaToFieldDetailsMap.
								servicesVsDefaultFileMap.put(serviceModuleKey, fieldName);
							} else {
								if (servicesVsSpecificfileFields.has(serviceModuleKey)) {
									servicesVsSpecificfileFields.accumulate(serviceModuleKey, fieldName);
								} else {
									JSONArray fileArr = new JSONArray();
									fileArr.put(fieldName);
									servicesVsSpecificfileFields.put(serviceModuleKey, fileArr);
								}
								indexMetaObject.put("fil", servicesVsSpecificfileFields.get(serviceModuleKey));
								collectFileFields(fieldObject, fieldName, fieldType, serviceModuleKey);
								collectFileFieldName(fieldName, serviceName);
							}
						}
			}
			
			// Vector fields are listed under the module key, or under the service name for
			// service-level and group fields.
			if(isVectorField) {
				collectVectorFieldName(serviceModuleKey,fieldName);
                        }
                        
			// Cached file fields are recorded only for definitions inside a Module, since the side
			// map is keyed by "service_moduleId".
			if ((fieldType.equals("10") || fieldType.equals("11")) && moduleId != null)
				collectCachedFileFields(serviceModuleKey, fieldName, fieldObject);
			
			// Summary fields are type "0" fields with INDEX_PREFERENCE "6" plus every file field.
			if( (fieldType.equals("0") && indexPreference.equals("6")) ||  fieldType.equals("11") || fieldType.equals("5")){
				collectSummaryFields(serviceModuleKey, fieldName, Integer.valueOf(fieldType));
			}
			
			// fieldObject is the same instance already handed to collectFileFields or
			// collectCachedFileFields, so those maps see the "im" meta added here.
			fieldObject.put("im", indexMetaObject);
			fieldDetailsObject.put(fieldName, fieldObject);
			// collectNotAnalyzedStringFields parses INDEX_PREFERENCE with Integer.parseInt for
			// every field, so the attribute must be present and numeric.
			collectNumericFields(fieldType, fieldName, serviceModuleKey);
			collectNotAnalyzedStringFields(fieldType,fieldName,serviceModuleKey,indexPreference);
			collectCallBackFields(fieldType,fieldName,serviceModuleKey);
			// The whole JSON is written back after every name, so the stored string is complete
			// even if a later name throws.
			fieldDetailsMap.put(key, fieldDetailsObject.toString());	
			collectDocValueFieldsForService(docValue,serviceName,fieldName);
			collectAggregationFieldsForService(aggregation,serviceName,fieldName);
			// Service-level and field group definitions have a null module id and are counted
			// under "default" in the module-wise aggregation map.
			collectModuleWiseAggregationFieldsForService(aggregation,serviceName,moduleId,fieldName);
		}	
	}

	/**
	 * True when any token filter is "edgengram" or "ngram", or when the tokenizer is "keyword";
	 * the analyzer must already be in customAnalyzerDataMap, or the lookup fails.
	 */
	private static boolean isKeywordOrNgram(String customAnalyzer){
		JSONObject customAnalyzerObject= (JSONObject) customAnalyzerDataMap.get(customAnalyzer);
		JSONArray filterArray = customAnalyzerObject.getJSONArray("token_filter");
		for(int i=0;i<filterArray.length();i++){
			JSONObject filterObject = filterArray.getJSONObject(i);
			String filterName = filterObject.getString("name");
			if(filterName.equals("edgengram") || filterName.equals("ngram")){
				return true;
			}
		}
		JSONObject tokenizerObject = customAnalyzerObject.getJSONObject("tokenizer");
		return tokenizerObject.getString("name").equals("keyword");
	}
	
	/**
	 * Starts from FieldUtil.getDefaultMetaForDFSServices and sets "af" to "0" in its "im" object.
	 */
	private static JSONObject getFieldConfigForObjectField(){
		JSONObject indexMetaObject = FieldUtil.getDefaultMetaForDFSServices();
		JSONObject metaObjectJSONObject=indexMetaObject.getJSONObject("im");
		metaObjectJSONObject.put("af", "0");
		indexMetaObject.put("im", metaObjectJSONObject);
		return indexMetaObject;
	}
	
	/**
	 * A default file field set for the module itself wins; otherwise the first field group, in the
	 * module's group list order, that has one supplies it. Null when neither does.
	 */
	@Override
	public String getDefaultFileField(String serviceName,String moduleId){
		if(servicesVsDefaultFileMap.containsKey(serviceName+"_"+moduleId)){
			return servicesVsDefaultFileMap.get(serviceName+"_"+moduleId);
		}
		if(serviceModuleKeyVsfieldGroupIdMap.containsKey(serviceName+"_"+moduleId)){
			List groupIds = (List) serviceModuleKeyVsfieldGroupIdMap.get(serviceName+"_"+moduleId);
			 for(Object fieldGroupId:groupIds){
				if(servicesFieldGroupKeyVsDefaultFileMap.containsKey(serviceName+"_"+fieldGroupId)){
					return servicesFieldGroupKeyVsDefaultFileMap.get(serviceName+"_"+fieldGroupId);
				}
			} 
		}
		return null;
	}
	
	/**
	 * For each key with a default file field, adds "fel" with the key's specific file fields plus
	 * the service-level ones, then records the default in the file name set and the file field map
	 * as type 5. The default field must be defined under the same key in fieldDetailsMap, or
	 * getJSONObject throws.
	 */
	private static void addDefaultFileFieldIndexMetaToFieldDetailsMap() throws Exception {
		Iterator iter = servicesVsDefaultFileMap.keySet().iterator();
		while (iter.hasNext()) {
			String serviceModuleKey = "" + iter.next();
			String defaultFileFieldName = servicesVsDefaultFileMap.get(serviceModuleKey);
			String completeServiceModuleFieldMetaStr = fieldDetailsMap.get(serviceModuleKey);
			JSONObject completeServiceModuleFieldMetaJson = new JSONObject(completeServiceModuleFieldMetaStr);
			JSONObject defaultFileFieldMetaJson = completeServiceModuleFieldMetaJson.getJSONObject(defaultFileFieldName);
			JSONObject defaultFileFieldIndexMetaJson = defaultFileFieldMetaJson.getJSONObject("im");
			// Example: "svc_1" lists ["a", "b"] and "svc" lists ["c"], giving "fel" ["a", "b",
			// "c"]; when the module has no list of its own the result is empty and "fel" is not
			// added.
			JSONArray filesToExclude = getServiceSpecificFileFields(serviceModuleKey);
			if (!filesToExclude.isEmpty()) {
		        defaultFileFieldIndexMetaJson.put("fel", filesToExclude);
		    }
			collectFileFieldName(defaultFileFieldName, serviceModuleKey.substring(0, serviceModuleKey.indexOf('_')));
			collectFileFields(defaultFileFieldMetaJson, defaultFileFieldName, String.valueOf(5), serviceModuleKey);
			fieldDetailsMap.put(serviceModuleKey, completeServiceModuleFieldMetaJson.toString());
		}
	}
	
	/**
	 * Field group version of the default-file step: builds "fel" from the group's specific file
	 * fields plus the service-level ones and writes the group JSON back.
	 */
	private static void addDefaultFileFieldIndexMetaToServiceFieldGroupKeyVsFieldsMap() throws Exception {
		for(String serviceGroupKey : servicesFieldGroupKeyVsDefaultFileMap.keySet()){
			String defaultFileFieldName = servicesFieldGroupKeyVsDefaultFileMap.get(serviceGroupKey);
			if(defaultFileFieldName == null) {
				continue;
			}
			JSONObject completeServiceFieldGroupMetaJson = new JSONObject(serviceFieldGroupkeyVsFieldsMap.get(serviceGroupKey));
			JSONObject defaultFileFieldMetaJson = completeServiceFieldGroupMetaJson.getJSONObject(defaultFileFieldName);
	        JSONObject defaultFileFieldIndexMetaJson = defaultFileFieldMetaJson.getJSONObject("im");
	        JSONArray filesToExclude = getServiceSpecificFileFieldsForFieldGroup(serviceGroupKey);
	        if (!filesToExclude.isEmpty()) {
		        defaultFileFieldIndexMetaJson.put("fel", filesToExclude);
		    }
	        collectFileFieldName(defaultFileFieldName, extractServiceName(serviceGroupKey));
            collectFileFieldsForFieldGroup(defaultFileFieldMetaJson, defaultFileFieldName, String.valueOf(5), serviceGroupKey);
	        serviceFieldGroupkeyVsFieldsMap.put(serviceGroupKey, completeServiceFieldGroupMetaJson.toString());
		}
	}
	
	/**
	 * Returns the text before the first '_': "svc_7" gives "svc". A key without '_' makes
	 * substring throw, since indexOf returns -1.
	 */
	private static String extractServiceName(String serviceModuleKey) {
		return serviceModuleKey.substring(0, serviceModuleKey.indexOf('_'));
	}
	
	/**
	 * The stored arrays are copied through toString, so the service-level names appended here do
	 * not reach servicesFieldGroupKeyVsSpecificFileFields. A group without its own list gets an
	 * empty array even when the service has one.
	 */
	private static JSONArray getServiceSpecificFileFieldsForFieldGroup(String serviceGroupKey) {
		JSONArray filesToExclude = new JSONArray();
		String serviceName = serviceGroupKey.substring(0, serviceGroupKey.indexOf('_'));
		if (servicesFieldGroupKeyVsSpecificFileFields.has(serviceGroupKey)) {
			JSONArray groupSpecificFileFieldsArr = servicesFieldGroupKeyVsSpecificFileFields.getJSONArray(serviceGroupKey);
			filesToExclude = new JSONArray(groupSpecificFileFieldsArr.toString());
			if (servicesVsSpecificfileFields.has(serviceName)) {
				JSONArray commonFilesToExclude = servicesVsSpecificfileFields.getJSONArray(serviceName);
				for(int i = 0; i < commonFilesToExclude.length(); i++) {
					filesToExclude.put(commonFilesToExclude.get(i));
				}
			}
		}
		return filesToExclude;
	}
	
	/**
	 * Same rule as the field group variant: service-level names are added only when the module has
	 * its own list, and the copy protects the stored array.
	 */
	private static JSONArray getServiceSpecificFileFields(String serviceModuleKey) throws Exception{
		JSONArray filesToExclude = new JSONArray();
		String serviceName = serviceModuleKey.substring(0, serviceModuleKey.indexOf('_'));
        if (servicesVsSpecificfileFields.has(serviceModuleKey)) {
        	filesToExclude = new JSONArray(servicesVsSpecificfileFields.getJSONArray(serviceModuleKey).toString());
            if (servicesVsSpecificfileFields.has(serviceName)) {
                JSONArray commonFilesToExclude = servicesVsSpecificfileFields.getJSONArray(serviceName);
                for(int i = 0; i < commonFilesToExclude.length(); i++) {
                    filesToExclude.put(commonFilesToExclude.get(i));
                }
            }
        }
        return filesToExclude;
	}
	
	/**
	 * Only the exact string "true" maps to "1"; "True", "yes" or any other value maps to "0".
	 */
	private static String convertBooleanToInt(String booleanString)
	{
		if (booleanString.equals("true"))
		{
			return "1";
		}
		else
		{
			return "0";
		}
	}
	
	/**
	 * One JSONObject per service, field name to its migration meta, created on first use.
	 */
	private static void collectMigrationIdxJsonForField(String serviceName, String fieldName, JSONObject idxConfJsonData) {

		JSONObject serviceIdxConf = (JSONObject) servicesVsMigrationIdxJsonMap.get(serviceName);
		if (serviceIdxConf == null) {
			serviceIdxConf = new JSONObject();
			servicesVsMigrationIdxJsonMap.put(serviceName, serviceIdxConf);
		}
		serviceIdxConf.put(fieldName, idxConfJsonData);
	}
	
	/**
	 * Returns the stored object itself, or null when the service has no migration entries.
	 */
	public static JSONObject getMigrationIdxJsonForService(String serviceName) {
		return (JSONObject) servicesVsMigrationIdxJsonMap.get(serviceName);
	}

	/**
	 * Keeps the first type seen for a field under a key; later definitions with the same name do
	 * not change it.
	 */
	private static void collectNumericFields(String type,String fieldName,String key){
		int fieldType = Integer.parseInt(type);
		if(fieldType==1 || fieldType == 2 || fieldType==3 || fieldType==4){
			if(!servicesVsNumericFieldsMap.containsKey(key)){
				HashMap numericFieldsMap = new HashMap();
				numericFieldsMap.put(fieldName,fieldType);
				servicesVsNumericFieldsMap.put(key,numericFieldsMap);
			}
			else {
					HashMap numericFieldsMap = servicesVsNumericFieldsMap.get(key);
					if(!numericFieldsMap.containsKey(fieldName)) {
					
					numericFieldsMap.put(fieldName,fieldType);
					servicesVsNumericFieldsMap.put(key,numericFieldsMap);
				}
			}
		}
	}
	
	/**
	 * Returns the live map, so changes made by the caller alter the loaded configuration.
	 */
	static HashMap getAllServiceNumericFields(){
		return servicesVsNumericFieldsMap;
	}
	
	/**
	 * Regroups the numeric maps for one service by key shape. For service "svc", key "svc" goes
	 * under "common", "svcvector" under "vector", "svc_3" under "3" and "svcvector_3" under
	 * "vector3"; the last form does not start with "svc_", so it reaches the final branch.
	 */
	static void addServiceNumericFields(String serviceName,JSONObject commonFieldConfigObject){
		HashMap serviceModuleNumericFieldMap = new HashMap<>();
		for(String service :servicesVsNumericFieldsMap.keySet()){
			if(service.equals(serviceName)){
				serviceModuleNumericFieldMap.put("common",servicesVsNumericFieldsMap.get(service));
				continue;
			}
			if(service.equals(serviceName+"vector")){
				serviceModuleNumericFieldMap.put("vector",servicesVsNumericFieldsMap.get(service));
				continue;
			}
			if(service.startsWith(serviceName+"_")){
				String moduleId=service.substring(service.indexOf("_")+1);
				serviceModuleNumericFieldMap.put(moduleId,servicesVsNumericFieldsMap.get(service));
				continue;
			}
			if(service.startsWith(serviceName+"vector_")){
				String moduleId=service.substring(service.indexOf("_")+1);
				serviceModuleNumericFieldMap.put("vector"+moduleId,servicesVsNumericFieldsMap.get(service));
				continue;
			}
		}
		commonFieldConfigObject.put("numeric_fields", serviceModuleNumericFieldMap);
	}
	
	/**
	 * Stores string fields (type 0) whose index preference is 2 or 5, keeping the first preference
	 * seen for a field under a key.
	 */
	private static void collectNotAnalyzedStringFields(String type,String fieldName,String key, String indexPreference) throws JSONException{
		int fieldType = Integer.parseInt(type);
		int fieldIndexType = Integer.parseInt(indexPreference);
		if(fieldType==0  && ((fieldIndexType==2) || (fieldIndexType==5))) {
			if(!serviceModulesVsNotAnalyzedStringFieldsMap.containsKey(key)){
				JSONObject notAnalyzedStringFields = new JSONObject();
				notAnalyzedStringFields.put(fieldName, fieldIndexType);
				serviceModulesVsNotAnalyzedStringFieldsMap.put(key, notAnalyzedStringFields);
			}
			else{
				JSONObject notAnalyzedStringFields = (JSONObject)serviceModulesVsNotAnalyzedStringFieldsMap.get(key);
				if(!notAnalyzedStringFields.has(fieldName)) {
					notAnalyzedStringFields.put(fieldName, fieldIndexType);
					serviceModulesVsNotAnalyzedStringFieldsMap.put(key, notAnalyzedStringFields);
				}
			}
		}
			
	}
	
	/**
	 * Returns the live map, not a copy.
	 */
	static HashMap getAllServiceNotAnalyzedStringFields(){
		return serviceModulesVsNotAnalyzedStringFieldsMap;
	}
	
	/**
	 * Same key regrouping as addServiceNumericFields, applied to the not-analyzed string fields
	 * and stored under "not_analyzed_string_fields".
	 */
	static void addServiceNotAnalyzedStringFields(String serviceName,JSONObject commonFieldConfigObject){
		HashMap serviceModuleNotAnalyzedStringFieldMap = new HashMap<>();
		for(Object obj :serviceModulesVsNotAnalyzedStringFieldsMap.keySet()){
			String service=(String)obj;
			if(service.equals(serviceName)){
				serviceModuleNotAnalyzedStringFieldMap.put("common",serviceModulesVsNotAnalyzedStringFieldsMap.get(service));
				continue;
			}
			if(service.equals(serviceName+"vector")){
				serviceModuleNotAnalyzedStringFieldMap.put("vector",serviceModulesVsNotAnalyzedStringFieldsMap.get(service));
				continue;
			}
			if(service.startsWith(serviceName+"_")){
				String moduleId=service.substring(service.indexOf("_")+1);
				serviceModuleNotAnalyzedStringFieldMap.put(moduleId,serviceModulesVsNotAnalyzedStringFieldsMap.get(service));
				continue;
			}
			if(service.startsWith(serviceName+"vector_")){
				String moduleId=service.substring(service.indexOf("_")+1);
				serviceModuleNotAnalyzedStringFieldMap.put("vector"+moduleId,serviceModulesVsNotAnalyzedStringFieldsMap.get(service));
				continue;
			}
		}
		commonFieldConfigObject.put("not_analyzed_string_fields", serviceModuleNotAnalyzedStringFieldMap);
	}
	
	/**
	 * Records type 9 fields per key with the first definition winning.
	 */
	private static void collectCallBackFields(String type,String fieldName,String key) {
		int fieldType = Integer.parseInt(type);
		if(fieldType==9){
			if(!serviceVsCallBackFieldsMap.containsKey(key)){
				HashMap callBackFieldMap = new HashMap();
				callBackFieldMap.put(fieldName,fieldType);
				serviceVsCallBackFieldsMap.put(key,callBackFieldMap);
			}
			else{
				HashMap callBackFieldMap = (HashMap)serviceVsCallBackFieldsMap.get(key);
				if(!callBackFieldMap.containsKey(fieldName)) {
					callBackFieldMap.put(fieldName,fieldType);
					serviceVsCallBackFieldsMap.put(key,callBackFieldMap);
				}
			}
		}	
	}
	
	/**
	 * Keyed by service, not module, so the same field name defined in two modules shares one entry
	 * and the last one parsed wins.
	 */
	private static void collectAnalyzersPerField(String service, String field, String analyzer) throws Exception {
		JSONObject analyzerVsPerFieldMap =(JSONObject) servicesVsAnalyzerPerFieldMap.get(service);
		if (analyzerVsPerFieldMap == null) {
			analyzerVsPerFieldMap = new JSONObject();
			servicesVsAnalyzerPerFieldMap.put(service, analyzerVsPerFieldMap);
		}
		analyzerVsPerFieldMap.put(field, analyzer);
	}
	
	/**
	 * Per-service custom analyzer name for each field, last definition winning.
	 */
	private static void collectCustomAnalyzersPerField(String service, String field, String analyzer) {
		JSONObject cuatomAnalyzerVsPerFieldMap = servicesVsCustomAnalyzerPerFieldMap.get(service);
		if(cuatomAnalyzerVsPerFieldMap == null){
			cuatomAnalyzerVsPerFieldMap = new JSONObject();
			servicesVsCustomAnalyzerPerFieldMap.put(service, cuatomAnalyzerVsPerFieldMap);
		}
		cuatomAnalyzerVsPerFieldMap.put(field, analyzer);	
	}
	
	/**
	 * Per-service similarity type for each field, last definition winning.
	 */
	private static void collectIndexSimilarityPerField(String service, String field, String indexSimilarity) throws Exception{
		JSONObject indexSimilarityPerFieldMap = serviceVsIndexSimilarityPerFieldMap.get(service);
		if(indexSimilarityPerFieldMap == null){	
			indexSimilarityPerFieldMap = new JSONObject();
			serviceVsIndexSimilarityPerFieldMap.put(service, indexSimilarityPerFieldMap);
		}
		indexSimilarityPerFieldMap.put(field, indexSimilarity);
	}	
	
	/**
	 * Stores the field type string of each multi-valued field per service.
	 */
	private static void collectMultiValuedFields(String service, String field, String fieldType) throws Exception {
		JSONObject multiValuedFields = servicesVsMultiValuedFieldsMap.get(service);
		if (multiValuedFields == null) {
			multiValuedFields = new JSONObject();
			servicesVsMultiValuedFieldsMap.put(service, multiValuedFields);
		}
		multiValuedFields.put(field, fieldType);
	}
	
	/**
	 * Stores the field type string of each numeric-operation field per service.
	 */
	private static void collectNumericOprFields(String service, String field, String fieldType) {
		JSONObject numericOprfields = servicesVsNumericOprFieldsMap.get(service);
		if (numericOprfields == null) {
			numericOprfields = new JSONObject();
			servicesVsNumericOprFieldsMap.put(service, numericOprfields);
		}
		numericOprfields.put(field, fieldType);
	}

	/**
	 * Set per service, so repeated definitions of a field are recorded once.
	 */
	private static void collectVectorizationEnabledFields(String service, String fieldName) {
		HashSet<String> vectorizationEnabledFields = serviceVsVectorizationEnabledFields.computeIfAbsent(service, k -> new HashSet<>());
		vectorizationEnabledFields.add(fieldName);
	}
	
	/**
	 * Appends without a duplicate check, so a field defined twice appears twice in the facet list.
	 */
	private static void loadDefaultFacetField(String serviceName,String fieldName, String moduleId) throws Exception {
		List facetFieldsList = null;
		String key = serviceName;
		if(moduleId != null)
			key = serviceName+"_"+moduleId;
		if(servicesVsFacetFieldsMap.containsKey(key)){
			facetFieldsList = (ArrayList) servicesVsFacetFieldsMap.get(key);
		}
		else{
			facetFieldsList = new ArrayList();
			servicesVsFacetFieldsMap.put(key, facetFieldsList);
		}
		facetFieldsList.add(fieldName);
	}
	
	/**
	 * Numeric facet types are stored per service as integers, last definition winning.
	 */
	private static void loadDefaultNumericFacetField(String serviceName, String fieldName, String fieldType ) throws Exception{
		JSONObject numericFieldsObject = null;
		if(servicesVsNumericFacetMap.containsKey(serviceName)){
			numericFieldsObject = (JSONObject) servicesVsNumericFacetMap.get(serviceName);
			numericFieldsObject.put(fieldName, Integer.parseInt(fieldType));
		}
		else{
			numericFieldsObject = new JSONObject();
			numericFieldsObject.put(fieldName, Integer.parseInt(fieldType));
			servicesVsNumericFacetMap.put(serviceName, numericFieldsObject);
		}
	}
	
	/**
	 * Used as a set: each copy target maps to its own name, and an existing name is left alone.
	 */
	private static void collectCopyFields(String fieldName, String key) throws JSONException{
		if(!serviceVsCopyFieldsMap.containsKey(key)){
			JSONObject copyFieldsObj = new JSONObject();
			copyFieldsObj.put(fieldName, fieldName);
			serviceVsCopyFieldsMap.put(key, copyFieldsObj);
		}
		else{
			JSONObject copyFieldsObj = serviceVsCopyFieldsMap.get(key);
			if(!copyFieldsObj.has(fieldName)) {
				copyFieldsObj.put(fieldName, fieldName);
				serviceVsCopyFieldsMap.put(key, copyFieldsObj);
			}
		}
	}
	
	/**
	 * Same set-like map, keyed by "service_fieldGroupId".
	 */
	private static void collectCopyFieldsForFieldGroup(String fieldName, String serviceGroupKey) throws JSONException{
		if(!serviceFieldGroupVsCopyFieldsMap.containsKey(serviceGroupKey)){
			JSONObject copyFieldsObj = new JSONObject();
			copyFieldsObj.put(fieldName, fieldName);
			serviceFieldGroupVsCopyFieldsMap.put(serviceGroupKey, copyFieldsObj);
		}
		else{
			JSONObject copyFieldsObj = serviceFieldGroupVsCopyFieldsMap.get(serviceGroupKey);
			if(!copyFieldsObj.has(fieldName)) {
				copyFieldsObj.put(fieldName, fieldName);
				serviceFieldGroupVsCopyFieldsMap.put(serviceGroupKey, copyFieldsObj);
			}
		}
	}
	
	/**
	 * Example: fields "a" and "b" in "svc_1" both copying to "all" give {"all": ["a", "b"]}.
	 */
	private static void collectCopyFieldConfig(String key, String sourceFieldName, String copyFieldName){
		serviceModuleVsCopyFieldConfigMap.putIfAbsent(key, new HashMap<>());
		serviceModuleVsCopyFieldConfigMap.get(key).putIfAbsent(copyFieldName, new ArrayList<>());
		serviceModuleVsCopyFieldConfigMap.get(key).get(copyFieldName).add(sourceFieldName);
	}
	
	private static void collectCopyFieldConfigForFieldGroup(String serviceGroupKey, String sourceFieldName, String copyFieldName){
		serviceFieldGroupVsCopyFieldConfigMap.putIfAbsent(serviceGroupKey, new HashMap<>());
		serviceFieldGroupVsCopyFieldConfigMap.get(serviceGroupKey).putIfAbsent(copyFieldName, new ArrayList<>());
		serviceFieldGroupVsCopyFieldConfigMap.get(serviceGroupKey).get(copyFieldName).add(sourceFieldName);
	}
	
	/**
	 * One set per service across modules and groups, created on first use.
	 */
	private static void collectFileFieldName(String fileFieldName, String serviceName){
		Set set=servicesVsFileFieldsNameList.get(serviceName);
		if(set==null){
			set=new HashSet();
			servicesVsFileFieldsNameList.put(serviceName, set);
		}
		set.add(fileFieldName);
	}
	
	/**
	 * Appends in definition order; duplicates are kept.
	 */
	private static void collectVectorFieldName(String key, String fileFieldName){
		ArrayList<String> vectorFieldsList = serviceModuleVsVectorFieldsMap.computeIfAbsent(key, k -> new ArrayList<>());
		vectorFieldsList.add(fileFieldName);
	}
        
        /**
         * Appends to the reranker list in definition order.
         */
        private static void collectRerankerFieldName(String key, String fileFieldName){
		ArrayList<String> vectorFieldsList = serviceModuleVsRerankerFieldsMap.computeIfAbsent(key, k -> new ArrayList<>());
		vectorFieldsList.add(fileFieldName);
	}

	/**
	 * Only type 5 is stored, and the first definition of a name under a key wins; the stored value
	 * is the caller's JSONObject, not a copy.
	 */
	private static void collectFileFields(JSONObject fieldObject, String fieldName, String type, String key)
	{
		int fieldType = Integer.parseInt(type);
		if (fieldType == 5)
		{
			if (!servicesVsFileFieldsMap.containsKey(key))
			{
				HashMap fileFieldsMap = new HashMap();
				fileFieldsMap.put(fieldName, fieldObject);
				servicesVsFileFieldsMap.put(key, fileFieldsMap);
			}
			else
			{
				HashMap fileFieldsMap = (HashMap)servicesVsFileFieldsMap.get(key);
				if(!fileFieldsMap.containsKey(fieldName)) {
					fileFieldsMap.put(fieldName, fieldObject);
					servicesVsFileFieldsMap.put(key, fileFieldsMap);
				} 
					
			}
		}
	}
	
	/**
	 * Same rule as collectFileFields for field group keys.
	 */
	private static void collectFileFieldsForFieldGroup(JSONObject fieldObject, String fieldName, String type, String serviceGroupKey)
	{
		int fieldType = Integer.parseInt(type);
		if (fieldType == 5)
		{
			if (!serviceFieldGroupkeyVsFileFieldsMap.containsKey(serviceGroupKey))
			{
				HashMap fileFieldsMap = new HashMap();
				fileFieldsMap.put(fieldName, fieldObject);
				serviceFieldGroupkeyVsFileFieldsMap.put(serviceGroupKey, fileFieldsMap);
			}
			else
			{
				HashMap fileFieldsMap = (HashMap)serviceFieldGroupkeyVsFileFieldsMap.get(serviceGroupKey);
				if(!fileFieldsMap.containsKey(fieldName)) {
					fileFieldsMap.put(fieldName, fieldObject);
					serviceFieldGroupkeyVsFileFieldsMap.put(serviceGroupKey, fileFieldsMap);
				}		
			}
		}
	}
	
	/**
	 * Stores the caller's field object for types 10 and 11; the first definition of a name wins.
	 */
	private static void collectCachedFileFields(String key, String fieldName, JSONObject fieldObject)
	{
		if (!servicesVsCachedFileFieldsMap.containsKey(key))
		{
			HashMap fileFieldsMap = new HashMap();
			fileFieldsMap.put(fieldName, fieldObject);
			servicesVsCachedFileFieldsMap.put(key, fileFieldsMap);
		}
		else
		{
			HashMap fileFieldsMap = (HashMap)servicesVsCachedFileFieldsMap.get(key);
			if(!fileFieldsMap.containsKey(fieldName)) {
				fileFieldsMap.put(fieldName, fieldObject);
				servicesVsCachedFileFieldsMap.put(key, fileFieldsMap);
			} 		
		}
	}
	
	/**
	 * Summary entries keep the first integer type seen for a field name under a key.
	 */
	private static void collectSummaryFields(String key, String fieldName, int fieldType){
		HashMap summaryFieldMap;
		if(!servicesVsSummaryFieldMap.containsKey(key)){
			summaryFieldMap = new HashMap();
			summaryFieldMap.put(fieldName,fieldType);
		}
		else{
			summaryFieldMap = servicesVsSummaryFieldMap.get(key);
			if(!summaryFieldMap.containsKey(fieldName)) {
				summaryFieldMap.put(fieldName,fieldType);
			}
		}
		servicesVsSummaryFieldMap.put(key, summaryFieldMap);
	}
	
	/**
	 * Keeps module ids in first-registered order without duplicates; any exception is logged and
	 * the id is dropped instead of stopping the load.
	 */
	private static void storeDefaultModuleIds(String serviceName, String moduleId)
	{
		try
		{
			List<String> list = serviceVsModulesMap.get(serviceName);
			if (list == null)
			{
				list = new ArrayList<>();
				list.add(moduleId);
				serviceVsModulesMap.put(serviceName, list);
			}
			else if(!list.contains(moduleId)){
				list.add(moduleId);
			}			
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception occured while store default module id details from 'storeDefaultModuleIds' method ",e );
		}
	}
	
	/**
	 * Keeps field group ids in order without duplicates; exceptions are logged, not thrown.
	 */
	private static void storeFieldGroupIds(String serviceModuleKey, String fieldGroupId)
	{
		try
		{
			List list=(ArrayList) serviceModuleKeyVsfieldGroupIdMap.get(serviceModuleKey);
			if (list==null)
			{
				list = new ArrayList<>();
				list.add(fieldGroupId);
				serviceModuleKeyVsfieldGroupIdMap.put(serviceModuleKey, list);
			}
			else if(!list.contains(fieldGroupId)){
				list.add(fieldGroupId);
			}			
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception occured while store field group id details from 'storeFieldGroupeIds' method ",e );
		}
	}
	
	/**
	 * Per-service list of DOCVALUE fields, duplicates kept.
	 */
	private static void collectDocValueFieldsForService(String docValue, String serviceName, String fieldName)
	{
		if (docValue.equals("1"))
		{
			List list = servicesVsDocvalueMap.get(serviceName);
			if (list == null)
	        {
				list = new ArrayList<>();
	        	servicesVsDocvalueMap.put(serviceName, list);
	        }
			list.add(fieldName);
		}
	}
	
	/**
	 * Per-service list of AGGREGATION fields, duplicates kept.
	 */
	private static void collectAggregationFieldsForService(String aggregation, String serviceName, String fieldName)
	{
		if (aggregation.equals("1"))
		{
			List list = servicesVsAggregationMap.get(serviceName);
			if (list == null)
	        {
				list = new ArrayList<>();
				servicesVsAggregationMap.put(serviceName, list);
	        }
			list.add(fieldName);
		}
	}
	
	/**
	 * Same fields as the per-service aggregation list, grouped by module id with "default" for a
	 * null module.
	 */
	private static void collectModuleWiseAggregationFieldsForService(String aggregation, String serviceName, String moduleId, String fieldName) {
		if (aggregation.equals("1")) {
			moduleWiseServicesVsAggregationMap.computeIfAbsent(serviceName, k -> new HashMap<>())
					.computeIfAbsent(moduleId == null ? "default" : moduleId, k -> new HashSet<>())
					.add(fieldName);
		}
	}
	
	/**
	 * storeName is ignored; returns the live list or null.
	 */
	@Override
	public List getDocvaluesFieldList(String serviceName,String storeName)throws Exception
	{
		return servicesVsDocvalueMap.get(serviceName);
	}
	
	/**
	 * storeName is ignored; returns the live list or null.
	 */
	@Override
	public List getAggregationFieldList(String serviceName,String storeName) throws Exception
	{
		return servicesVsAggregationMap.get(serviceName);
	}

	/**
	 * Each module's set becomes a JSONArray; an unknown service gives an empty object.
	 */
	@Override
	public JSONObject getModuleWiseAggregationFieldsJSON(String serviceName) {
		HashMap<String, Set<String>> aggregationFields = moduleWiseServicesVsAggregationMap.get(serviceName);
		if (aggregationFields == null) {
			return new JSONObject();
		}
		JSONObject jsonObject = new JSONObject();
		for (Map.Entry<String, Set<String>> entry : aggregationFields.entrySet()) {
			jsonObject.put(entry.getKey(), new JSONArray(entry.getValue()));
		}
		return jsonObject;
	}
	
	/**
	 * For a registered module, starts from a shallow copy of the module's map, whose lists are the
	 * stored ones, then appends each field group's sources into fresh list copies. Service-level
	 * entries are then added only for copy targets not yet present. An unregistered or null module
	 * gets only the service-level map.
	 */
	@Override
	public HashMap<String, List<String>> getCopyFieldConfigMap(String serviceName, String moduleId) {
		String key=serviceName;
		if(moduleId!=null){
			key=serviceName+"_"+moduleId;
		}
		HashMap<String, List<String>> copyFieldConfigMap = new HashMap<String, List<String>>();
		if(getDefaultModuleIds(serviceName).contains(moduleId)) {
			if(serviceModuleVsCopyFieldConfigMap.containsKey(key)){
				copyFieldConfigMap = new HashMap<String, List<String>>(serviceModuleVsCopyFieldConfigMap.get(key));
			}
			if(serviceModuleKeyVsfieldGroupIdMap.containsKey(key)){
				List<String> groupIds = (List) serviceModuleKeyVsfieldGroupIdMap.get(key);
				for (String fieldGroupId : groupIds) {
					String fieldGroupKey = serviceName+"_"+fieldGroupId;
					if(serviceFieldGroupVsCopyFieldConfigMap.containsKey(fieldGroupKey)) {
						HashMap<String, List<String>> fieldGroupSpecificFieldsMap = serviceFieldGroupVsCopyFieldConfigMap.get(fieldGroupKey);
						for (String copyFieldName : fieldGroupSpecificFieldsMap.keySet()) {
							copyFieldConfigMap.put(copyFieldName, new ArrayList<String>(copyFieldConfigMap.getOrDefault(copyFieldName, new ArrayList<String>())));
							copyFieldConfigMap.get(copyFieldName).addAll(fieldGroupSpecificFieldsMap.get(copyFieldName));
						}
					}
				}
			}	
		}	
		return (HashMap<String, List<String>>) accumulateServiceMap(copyFieldConfigMap,getCommonCopyFieldsConfigMap(serviceName));
	}
	
	/**
	 * Shallow copy of the service-level copy config, or an empty map.
	 */
	private HashMap<String, List<String>> getCommonCopyFieldsConfigMap(String serviceName) { 
		HashMap<String, List<String>> commonCopyFieldConfigMap = new HashMap<String, List<String>>();
		if(serviceModuleVsCopyFieldConfigMap.containsKey(serviceName)){
			commonCopyFieldConfigMap = new HashMap<String, List<String>>(serviceModuleVsCopyFieldConfigMap.get(serviceName));
		}
		return commonCopyFieldConfigMap;
	}
	
	/**
	 * For a registered module, merges the module's copy targets with those of its field groups;
	 * group entries overwrite same-named module entries. An unregistered module gets an empty
	 * object.
	 */
	private JSONObject getModuleCopyFieldsMap(String serviceNameIn, String moduleIdIn) throws Exception{
		String key=serviceNameIn+"_"+moduleIdIn;
		JSONObject copyFieldsObj = new JSONObject();
		if(getDefaultModuleIds(serviceNameIn).contains(moduleIdIn)) {
			if(serviceVsCopyFieldsMap.containsKey(key)){
				JSONObject moduleSpecificFieldsMap = serviceVsCopyFieldsMap.get(key);
				copyFieldsObj = new JSONObject(moduleSpecificFieldsMap,JSONObject.getNames(moduleSpecificFieldsMap));
			}
			
			if(serviceModuleKeyVsfieldGroupIdMap.containsKey(key)){
				List groupIds = (List) serviceModuleKeyVsfieldGroupIdMap.get(key);
				for (Object fieldGroupId : groupIds){
					String fieldGroupKey = serviceNameIn+"_"+fieldGroupId;
					if(serviceFieldGroupVsCopyFieldsMap.containsKey(fieldGroupKey)) {
						JSONObject fieldGroupSpecificFieldsMap = serviceFieldGroupVsCopyFieldsMap.get(fieldGroupKey);
						for (String keyName : fieldGroupSpecificFieldsMap.keySet()) {
							copyFieldsObj.put(keyName, fieldGroupSpecificFieldsMap.get(keyName));
						}
					}		 
				}
			}
		}								
		return copyFieldsObj;
	}
	
	/**
	 * A service that uses any custom analyzer receives every loaded custom analyzer, not only its
	 * own; otherwise null.
	 */
	@Override
	public JSONObject getCustomAnalyzerData(String serviceName,String storeName) throws Exception{
		if(servicesVsCustomAnalyzerPerFieldMap.containsKey(serviceName)){
			return new JSONObject(customAnalyzerDataMap);
		}
		return null;
	}
	
	/**
	 * Returns a copy holding the same keys, or an empty object when the service has no similarity
	 * settings.
	 */
	@Override
	public JSONObject getIndexSimilarityPerFieldData(String serviceName, String storeName) throws Exception{
		JSONObject similarityData = serviceVsIndexSimilarityPerFieldMap.get(serviceName);

		if(similarityData == null){	
			similarityData = new JSONObject();
		}
		else{
			similarityData = new JSONObject(similarityData,JSONObject.getNames(similarityData));
		}
		return similarityData;
	}	
	
	/**
	 * Copy of the service's multi-valued fields, or an empty object; never null.
	 */
	@Override
	public JSONObject getMultiValuedFields(String serviceName) {
		JSONObject multiValuedData = servicesVsMultiValuedFieldsMap.get(serviceName);

		if (multiValuedData == null) {
			multiValuedData = new JSONObject();
		} else {
			multiValuedData = new JSONObject(multiValuedData, JSONObject.getNames(multiValuedData));
		}
		return multiValuedData;
	}

	/**
	 * Copy of the service's numeric-operation fields, or an empty object; never null.
	 */
	@Override
	public JSONObject getNumericOprFields(String serviceName) {
		JSONObject numericOprData = servicesVsNumericOprFieldsMap.get(serviceName);

		if (numericOprData == null) {
			numericOprData = new JSONObject();
		} else {
			numericOprData = new JSONObject(numericOprData, JSONObject.getNames(numericOprData));
		}
		return numericOprData;
	}

	/**
	 * For a registered module, common entries are copied first and module entries after, so a
	 * module definition of the same field overrides the common one: common {"x":1} and module
	 * {"x":2} give {"x":2}. A null or unregistered module gets only the common fields.
	 */
	@Override
	public HashMap getNumericFieldMap(String serviceName,String storeName, String moduleId) throws Exception{
		HashMap numericFieldsMap =  null;	
		if(moduleId != null){
			numericFieldsMap = new HashMap();
			String key =  serviceName+"_"+moduleId;
			if(getDefaultModuleIds(serviceName).contains(moduleId)) {	
				if(servicesVsNumericFieldsMap.containsKey(serviceName) ){
					HashMap commonFieldsMap = servicesVsNumericFieldsMap.get(serviceName);
					numericFieldsMap.putAll((HashMap)commonFieldsMap.clone());
				}
				if(servicesVsNumericFieldsMap.containsKey(key)){
					HashMap moduleSpecificFieldsMap = servicesVsNumericFieldsMap.get(key);
					numericFieldsMap.putAll((HashMap)moduleSpecificFieldsMap.clone());
				}
			}														
			else{
				LOGGER.log(Level.FINER, "module given : {0} is not configured for service {1} . So , common Numeric fields is given here", new Object[]{moduleId,serviceName});
				numericFieldsMap=getCommonNumericFieldMap(serviceName,storeName);
			}
		}
		else{
			numericFieldsMap=getCommonNumericFieldMap(serviceName,storeName);
		}
		return numericFieldsMap;
	}
	
	/**
	 * Returns an empty map rather than null when the service has no common numeric fields.
	 */
	private HashMap getCommonNumericFieldMap(String serviceNameIn,String storeName){
		HashMap numericFieldsMap = null;
		try {
			numericFieldsMap =  new HashMap();
			if(servicesVsNumericFieldsMap.containsKey(serviceNameIn) ){
				HashMap commonFieldsMap = servicesVsNumericFieldsMap.get(serviceNameIn);
				numericFieldsMap.putAll((HashMap)commonFieldsMap.clone());
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while getting CommonNumericFieldMap : {0}", ex);
		}
		return numericFieldsMap;
	}
	
	/**
	 * moduleId must be an integer string; "-1" merges every registered module, any other id is
	 * used only if registered. A service with no modules gives an empty map.
	 */
	@Override
	public HashMap getSummaryFieldMap(String serviceName, String moduleId){
		HashMap summaryFieldMap = new HashMap();
		ArrayList moduleIdList = getDefaultModuleIds(serviceName);
		if(moduleIdList!=null && moduleIdList.size()>0){
			int moduleIdInt = Integer.valueOf(moduleId);
			if(moduleIdInt==-1){
				for (int i = 0; i < moduleIdList.size(); i++) {
					String moduleIdFromList = ""+moduleIdList.get(i);
					accumulateSummaryFieldMap(serviceName,moduleIdFromList,summaryFieldMap);
				}
			}
			else{
				if(moduleIdList.contains(moduleId)){
					accumulateSummaryFieldMap(serviceName,moduleId,summaryFieldMap);
				}
			}
		}
		return summaryFieldMap;
	}
	
	/**
	 * Common summary fields are put first and module fields after, so module entries win; when
	 * merging all modules, a later module overrides an earlier one for the same name.
	 */
	private static void accumulateSummaryFieldMap(String serviceName, String moduleId, HashMap summaryFieldMap){
		String key = serviceName+"_"+moduleId;
		if(servicesVsSummaryFieldMap.containsKey(serviceName) ){
			HashMap commonFieldsMap = servicesVsSummaryFieldMap.get(serviceName);
			summaryFieldMap.putAll((HashMap)commonFieldsMap.clone());
		}
		if(servicesVsSummaryFieldMap.containsKey(key)){
			HashMap moduleSpecificFieldsMap = servicesVsSummaryFieldMap.get(key);	
			summaryFieldMap.putAll((HashMap)moduleSpecificFieldsMap.clone());
		}
	}
	
	/**
	 * Adds only keys missing from childMap and returns childMap itself; a null parentMap leaves it
	 * unchanged.
	 */
	private static HashMap accumulateServiceMap(HashMap childMap,HashMap parentMap){
		if(parentMap!=null){
			for(Object key : parentMap.keySet()){
				if(!childMap.containsKey(key)){
					childMap.put(key,parentMap.get(key));
				}
			}
		}
		return childMap;
	}
	
	/**
	 * For a registered module, module entries are written over a copy of the common ones, so the
	 * module's index preference wins for a shared field; other cases return only the common
	 * fields.
	 */
	@Override
	public JSONObject getNotAnalyzedStringFields(String serviceNameIn, String storeName, String moduleIdIn) throws Exception{
		JSONObject notAnaylzedStringFields = new JSONObject();
		if(moduleIdIn != null){
			String key = serviceNameIn+"_"+moduleIdIn;
			if(getDefaultModuleIds(serviceNameIn).contains(moduleIdIn)) {
				if(serviceModulesVsNotAnalyzedStringFieldsMap.containsKey(serviceNameIn)){
					JSONObject commonFieldsMap = (JSONObject)serviceModulesVsNotAnalyzedStringFieldsMap.get(serviceNameIn);
					notAnaylzedStringFields = new JSONObject(commonFieldsMap,JSONObject.getNames(commonFieldsMap));
				}
				if(serviceModulesVsNotAnalyzedStringFieldsMap.containsKey(key)){		
					JSONObject moduleSpecificFieldsMap = (JSONObject)serviceModulesVsNotAnalyzedStringFieldsMap.get(key);
					accumulateCommonFieldsToDefaultFields(moduleSpecificFieldsMap,notAnaylzedStringFields);
				}
			}
			else{
				LOGGER.log(Level.FINER, "module given : {0} is not configured for service {1} . So , common NotAnalyzedString fields is given here", new Object[]{moduleIdIn,serviceNameIn});
				notAnaylzedStringFields = getCommonNotAnalyzedStringFields(serviceNameIn,storeName);
			}
		}
		else{
			notAnaylzedStringFields = getCommonNotAnalyzedStringFields(serviceNameIn,storeName);
		}
		return notAnaylzedStringFields;
	}
	
	/**
	 * Copy of the service-level not-analyzed fields, or an empty object.
	 */
	private static JSONObject getCommonNotAnalyzedStringFields(String serviceNameIn, String storeName) throws Exception{
		JSONObject notAnaylzedStringFields = new JSONObject();
		if(serviceModulesVsNotAnalyzedStringFieldsMap.containsKey(serviceNameIn)){
			JSONObject commonFieldsMap = (JSONObject)serviceModulesVsNotAnalyzedStringFieldsMap.get(serviceNameIn);
			notAnaylzedStringFields = new JSONObject(commonFieldsMap,JSONObject.getNames(commonFieldsMap));
		}
		return notAnaylzedStringFields;
	}
	
	/**
	 * The service name is first mapped through SearchGridUtil.getServiceCategoryName. Common
	 * callback fields are added only when the module has its own entry, and they override module
	 * entries of the same name. An unregistered module throws.
	 */
	@Override
	public HashMap getCallBackFieldsMap(String serviceNameIn, String moduleIdIn) throws Exception {
		serviceNameIn =SearchGridUtil.getServiceCategoryName(serviceNameIn);
		String key = serviceNameIn+"_"+moduleIdIn;
		HashMap callBackFieldsMap = new HashMap();
		if(getDefaultModuleIds(serviceNameIn).contains(moduleIdIn)) {
			if(serviceVsCallBackFieldsMap.containsKey(key)){
				HashMap moduleSpecificFieldsMap = (HashMap)serviceVsCallBackFieldsMap.get(key);
				callBackFieldsMap = (HashMap)moduleSpecificFieldsMap.clone();
				if(serviceVsCallBackFieldsMap.containsKey(serviceNameIn)){
					HashMap commonFieldsMap = (HashMap)serviceVsCallBackFieldsMap.get(serviceNameIn);
					callBackFieldsMap.putAll(commonFieldsMap);				
				}
			}																
			return callBackFieldsMap;
		}
		throw new Exception(" Field details not availble for " + serviceNameIn + " module id "+moduleIdIn);
	}
	
	/**
	 * Copy of the service-level copy targets, or an empty object; never null.
	 */
	private JSONObject getCommonCopyFieldsMap(String serviceName) throws Exception{
		JSONObject commonCopyFields = serviceVsCopyFieldsMap.get(serviceName);
		if(commonCopyFields==null){
			commonCopyFields = new JSONObject();
		}
		else{
			commonCopyFields = new JSONObject(commonCopyFields,JSONObject.getNames(commonCopyFields));
		}	
		return commonCopyFields;

	}

	/**
	 * For a registered module: module file fields, then service-level ones only when the module
	 * has its own, then every linked field group's file fields, each later source overwriting same
	 * names. An unregistered module throws IndexException.
	 */
	@Override
	public HashMap getFileFieldMap(String serviceNameIn, String moduleIdIn) throws Exception {
		String key = serviceNameIn+"_"+moduleIdIn;
		HashMap fileFieldMap = new HashMap();
		if(getDefaultModuleIds(serviceNameIn).contains(moduleIdIn)) {
			if(servicesVsFileFieldsMap.containsKey(key)){
				HashMap moduleSpecificFieldsMap = (HashMap)servicesVsFileFieldsMap.get(key);
				fileFieldMap = (HashMap)moduleSpecificFieldsMap.clone();
				if(servicesVsFileFieldsMap.containsKey(serviceNameIn)){
					HashMap commonFieldsMap = (HashMap)servicesVsFileFieldsMap.get(serviceNameIn);
					fileFieldMap.putAll(commonFieldsMap);
				}								
			}
			if(serviceModuleKeyVsfieldGroupIdMap.containsKey(key)) {
				List fieldGroupIdList = (ArrayList) serviceModuleKeyVsfieldGroupIdMap.get(key);
				for(Object groupId : fieldGroupIdList) {
					String groupIdKey = serviceNameIn + "_" + groupId;
					if(serviceFieldGroupkeyVsFileFieldsMap.containsKey(groupIdKey)) {
						HashMap groupSpecificFileFieldsMap = (HashMap) serviceFieldGroupkeyVsFileFieldsMap.get(groupIdKey);
						fileFieldMap.putAll(groupSpecificFileFieldsMap);
					}
				}
			}
			return fileFieldMap;
		}
		throw new IndexException(65, " Field details not availble for " + serviceNameIn + " module id "+moduleIdIn, moduleIdIn);
	}
	
	/**
	 * Maps the service name through SearchGridUtil.getServiceCategoryName before the lookup;
	 * storeName is not used.
	 */
	@Override
	public HashMap getServiceFileFieldMap(String serviceName, String storeName, String moduleId) throws Exception {
		return getFileFieldMap(SearchGridUtil.getServiceCategoryName(serviceName), moduleId);
	}
	

	/**
	 * Returns only the module's own cached file fields, without service-level entries; an
	 * unregistered module throws.
	 */
	@Override
	public HashMap getServiceCachedFileFieldMap(String serviceName, String moduleId,  String storeName) throws Exception {
		HashMap cachedFileFieldMap = new HashMap();
		String key=serviceName+"_"+moduleId;
		if(getDefaultModuleIds(serviceName).contains(moduleId)) {
			if(servicesVsCachedFileFieldsMap.containsKey(key))
				cachedFileFieldMap.putAll((HashMap)servicesVsCachedFileFieldsMap.get(key));
			return cachedFileFieldMap;
		}
		throw new IndexException(65, " DFS Stored File Field details not availble for " + serviceName + " module id "+moduleId);
	}
	
	/**
	 * Combines the module's specific file fields with those of its field groups; returns null
	 * instead of an empty array and does not check that the module is registered.
	 */
	@Override
	public JSONArray getPrivateFileFields(String serviceNameIn, String storeName, String moduleId) throws Exception {
		String key = serviceNameIn+"_"+moduleId;
		JSONArray filesToExclude = new JSONArray();
		
		if(servicesVsSpecificfileFields.has(key)) {
			filesToExclude = new JSONArray(servicesVsSpecificfileFields.getJSONArray(key).toString());
		}
		
		if(serviceModuleKeyVsfieldGroupIdMap.containsKey(key)) {
			List fieldGroupIdList = (ArrayList) serviceModuleKeyVsfieldGroupIdMap.get(key);
			for(Object groupId : fieldGroupIdList) {
				String groupIdKey = serviceNameIn + "_" + groupId;
				if(servicesFieldGroupKeyVsSpecificFileFields.has(groupIdKey)) {
					filesToExclude.putAll(servicesFieldGroupKeyVsSpecificFileFields.getJSONArray(groupIdKey));
				}
			}
		}
		
		LOGGER.log(Level.FINEST," in getPrivateFileFields,  filesToExclude  >>>>>{0}", filesToExclude);
		return filesToExclude.length()>0?filesToExclude:null;
	}
	
	/**
	 * The first call builds the module and group fields (no common ones), passes them to
	 * FieldUtil.optimiseDFSMeta and caches the result as a string; every call returns a freshly
	 * parsed object, so callers can change it.
	 */
	@Override
	public JSONObject getModuleOptimisedFieldMapForNewImplService (String serviceNameIn, String moduleIdIn) throws Exception {
		String serviceModuleKey = serviceNameIn+"_"+moduleIdIn;
		if(optimisedFieldDetailsMap.get(serviceModuleKey)!=null) {
			String fieldTypeStr = optimisedFieldDetailsMap.get(serviceModuleKey);
			return new JSONObject(fieldTypeStr);
		}
		JSONObject fieldsObject = getModuleFieldMap(serviceNameIn, moduleIdIn);
		FieldUtil.optimiseDFSMeta(fieldsObject);
		optimisedFieldDetailsMap.put(serviceModuleKey, fieldsObject.toString());
		return new JSONObject(fieldsObject.toString());

	}
	
	/**
	 * An empty or missing common field map returns null and caches nothing, so it is rebuilt on
	 * every call.
	 */
	private JSONObject getCommonOptimisedFieldMapForNewImplService (String serviceNameIn) throws Exception {
		if(optimisedFieldDetailsMap.get(serviceNameIn)!=null) {
			String fieldTypeStr = optimisedFieldDetailsMap.get(serviceNameIn);
			return new JSONObject(fieldTypeStr);
		}
		JSONObject fieldsObject = getCommonFieldMap(serviceNameIn);
		if(fieldsObject!=null && !fieldsObject.isEmpty())
		{
			FieldUtil.optimiseDFSMeta(fieldsObject);
			optimisedFieldDetailsMap.put(serviceNameIn, fieldsObject.toString());
			return new JSONObject(fieldsObject.toString());
		}
		else
		{
			return null;
		}
	}

	/**
	 * Delegates with a null store name.
	 */
	@Override
	public JSONObject getFieldMap(String serviceNameIn, String moduleIdIn) throws Exception{
		return getFieldMap(serviceNameIn, null,moduleIdIn);
	}
	
	/**
	 * Falls back to the given name, so a service without a parent is its own parent.
	 */
	@Override
	public String getParentServiceName(String serviceName) {
		String parentService = serviceName;
		if(childVsParentServiceMap.containsKey(serviceName)) {
			parentService=childVsParentServiceMap.get(serviceName);
		}
		return parentService;
	}

	/**
	 * Returns the live set, or null when the service has no vectorization fields.
	 */
	@Override
	public HashSet getVectorizationEnabledFields(String serviceName) {
		return serviceVsVectorizationEnabledFields.get(serviceName);
	}

	/**
	 * The module must be registered or this throws. Module fields come first, then common fields
	 * overwrite same names, then each field group overwrites again; a field "title" in both module
	 * and common JSON ends with the common meta. storeName is not used.
	 */
	public JSONObject getFieldMap (String serviceNameIn, String storeName, String moduleIdIn) throws Exception {
		JSONObject fieldsJSON = new JSONObject();
		ArrayList moduleIdList = getDefaultModuleIds(serviceNameIn);
		if(moduleIdList.contains(moduleIdIn)) {
			String serviceModuleKey = serviceNameIn+"_"+moduleIdIn;
			if(fieldDetailsMap.get(serviceModuleKey)!=null) {
				String fieldTypeStr = fieldDetailsMap.get(serviceModuleKey);
				fieldsJSON = new JSONObject(fieldTypeStr);
			}
			if(fieldDetailsMap.get(serviceNameIn)!=null) {
				JSONObject commonFieldsJSON = new JSONObject(fieldDetailsMap.get(serviceNameIn));
				accumulateCommonFieldsToDefaultFields(commonFieldsJSON, fieldsJSON);
				
			}
			ArrayList fieldGroupIdList = getFieldGroupIds(serviceModuleKey);
			for(Object groupId: fieldGroupIdList){
				String groupIdKey = serviceNameIn+"_"+groupId.toString();
				if(serviceFieldGroupkeyVsFieldsMap.get(groupIdKey)!=null){
					JSONObject commonFieldsJSON = new JSONObject(serviceFieldGroupkeyVsFieldsMap.get(groupIdKey));
					accumulateCommonGroupFieldsToDefaultFields(commonFieldsJSON, fieldsJSON);
				}
			}
			return fieldsJSON;
		}
		throw new Exception(" Field details not availble for " + serviceNameIn + " module id "+moduleIdIn);
	}

	/**
	 * Merges the module's own fields with its field groups' fields (groups win on shared names);
	 * it does not check registration and leaves out common fields.
	 */
	@Override
	public JSONObject getModuleFieldMap (String serviceNameIn, String moduleIdIn) {
		String serviceModuleKey = serviceNameIn+"_"+moduleIdIn;
		JSONObject fieldsJSON = new JSONObject();
		if(fieldDetailsMap.get(serviceModuleKey) != null) {
			String fieldDataStr = fieldDetailsMap.get(serviceModuleKey);
			fieldsJSON = new JSONObject(fieldDataStr);
		}
		
		ArrayList fieldGroupIdList = getFieldGroupIds(serviceModuleKey);
		for(Object groupId: fieldGroupIdList){
			String groupIdKey = serviceNameIn+"_"+groupId.toString();
			if(serviceFieldGroupkeyVsFieldsMap.get(groupIdKey)!=null){
				JSONObject commonFieldsJSON = new JSONObject(serviceFieldGroupkeyVsFieldsMap.get(groupIdKey));
				accumulateCommonGroupFieldsToDefaultFields(commonFieldsJSON, fieldsJSON);
			}
		}
		return fieldsJSON;
	}
	
	/**
	 * Caches the JSONObjects themselves, so every caller shares and can change the same instances;
	 * nothing here removes or refreshes an entry.
	 */
	private FieldDetailsJSON getFieldsFromCache(String serviceName , String moduleID){
		String serviceModuleKey = serviceName+"_"+moduleID;
		JSONObject moduleFieldsJSON = fieldDetailsCacheMap.get(serviceModuleKey);
		if(moduleFieldsJSON==null) {
			moduleFieldsJSON = getModuleFieldMap(serviceName, moduleID);
			fieldDetailsCacheMap.put(serviceModuleKey, moduleFieldsJSON);
		}
		JSONObject commonsFieldType = commonFieldsCacheMap.get(serviceName);
		if(commonsFieldType==null) {
			commonsFieldType = getCommonFieldMap(serviceName);
			commonFieldsCacheMap.put(serviceName, commonsFieldType);
		}
		return new FieldDetailsJSON(moduleFieldsJSON, commonsFieldType);
	}

	/**
	 * Fresh copy of the service-level fields, or an empty object.
	 */
	@Override
	public JSONObject getCommonFieldMap (String serviceNameIn) {
		JSONObject fieldsJSON = new JSONObject();
		if(fieldDetailsMap.get(serviceNameIn)!=null) {
			fieldsJSON = new JSONObject(fieldDetailsMap.get(serviceNameIn));
		}
		return fieldsJSON;
	}
	
	/**
	 * A null child is returned unchanged. Fields found only in the parent are added. For shared
	 * fields, missing meta keys are filled from the parent, and the keys in
	 * configurationsToBeValidated ("t", "i", "a") must be equal, or loading fails.
	 */
	private static JSONObject validateAndMergeParentAndChildFieldsJSON(String childService, JSONObject childFieldsJSON,JSONObject parentFieldsJSON) throws Exception{
		// A null child is returned as is, and nothing is merged into it.
		if(childFieldsJSON==null) {
			return childFieldsJSON;
		}
		Iterator<String> parentFieldsItr=parentFieldsJSON.keys();
		while(parentFieldsItr.hasNext()){
			String field =parentFieldsItr.next();
			if(childFieldsJSON.has(field)){
				JSONObject childFieldMeta = childFieldsJSON.getJSONObject(field).getJSONObject("im");
				JSONObject parentFieldMeta = parentFieldsJSON.getJSONObject(field).getJSONObject("im");
				// Example: parent im {"t":"0","s":"1"} and child im {"t":"0"} leave the child with
				// "s":"1" added; a child "t" of "1" throws. Values are compared with equals, so a
				// string and a number never match.
				for(String configKey : parentFieldMeta.keySet()){
					if(!childFieldMeta.has(configKey)){
						childFieldMeta.put(configKey, parentFieldMeta.get(configKey));
						continue;
					}
					if(configurationsToBeValidated.contains(configKey) && !childFieldMeta.get(configKey).equals(parentFieldMeta.get(configKey))){
						throw new Exception("Field configuration mismatch while merging parent and child field configuration for service: "+childService+" for field: "+field);
					}
				}
			}
			else{
				// Fields only the parent defines are added to the child as the parent's JSONObject
				// instances.
				childFieldsJSON.put(field, parentFieldsJSON.get(field));
			}
		}
		return childFieldsJSON;
	}
	
	/**
	 * Child-wins merge of top-level keys: missing keys are copied from the parent and a null
	 * parent leaves the child unchanged.
	 */
	private static JSONObject accumulateTwoFieldsJSON(JSONObject childFieldsJSON,JSONObject parentFieldsJSON) throws JSONException{
		if(parentFieldsJSON!=null){
			Iterator<String> keys = parentFieldsJSON.keys();
			while(keys.hasNext()) {
				String key = keys.next();
				if(!childFieldsJSON.has(key)) {
					childFieldsJSON.put(key,parentFieldsJSON.get(key));
				}
			}
		}
		return childFieldsJSON;
	}
	
	/**
	 * Unlike accumulateTwoFieldsJSON, every source key overwrites the same key in fieldsJSON.
	 */
	private static void accumulateCommonFieldsToDefaultFields(JSONObject commonFieldsJSON,JSONObject fieldsJSON) throws JSONException{
		Iterator<String> keys = commonFieldsJSON.keys();
		while(keys.hasNext()) {
			String key = keys.next();
			fieldsJSON.put(key,commonFieldsJSON.get(key));
		}
	}
	/**
	 * Same overwrite merge, used for field group fields.
	 */
	private static void accumulateCommonGroupFieldsToDefaultFields(JSONObject commonFieldsJSON,JSONObject fieldsJSON) throws JSONException{
		Iterator<String> keys = commonFieldsJSON.keys();
		while(keys.hasNext()) {
			String key = keys.next();
			fieldsJSON.put(key,commonFieldsJSON.get(key));
		}
	}
	
	/**
	 * Wraps the service-to-module-list map in a new JSONObject for callers that need all services
	 * at once.
	 */
	public static JSONObject getDefaultModuleIds() {
		return new JSONObject(serviceVsModulesMap);
	}

	/**
	 * Returns the live list, or a new empty list for an unknown service.
	 */
	@Override
	public ArrayList getDefaultModuleIds(String serviceName) {
		return (ArrayList) serviceVsModulesMap.getOrDefault(serviceName, new ArrayList<>());
	}

	/**
	 * Returns a copy, so callers can iterate while the stored group list changes, as it does
	 * during the parent-to-child merge.
	 */
	private static ArrayList getFieldGroupIds(String serviceModuleKey) {
		ArrayList list = (ArrayList)serviceModuleKeyVsfieldGroupIdMap.get(serviceModuleKey);
		return list != null ? new ArrayList<>(list) : new ArrayList<>();
	}
	
	/**
	 * Returns null when the module has no facet fields of its own, even if the service has some;
	 * otherwise the module's facets followed by the service-level ones. An unregistered module
	 * throws.
	 */
	private List getFacetFieldsList(String serviceName, String moduleId) throws Exception {
		if(getDefaultModuleIds(serviceName).contains(moduleId)){
			String key = serviceName+"_"+moduleId;
			if(servicesVsFacetFieldsMap.containsKey(key)){
				ArrayList moduleSpecificFacetFieldsList = (ArrayList)servicesVsFacetFieldsMap.get(key);
				ArrayList facetFieldsList = (ArrayList)moduleSpecificFacetFieldsList.clone();
				if(servicesVsFacetFieldsMap.containsKey(serviceName)) {
					ArrayList CommonFacetFieldsList = (ArrayList)servicesVsFacetFieldsMap.get(serviceName);
					facetFieldsList.addAll(CommonFacetFieldsList);
				}
				return facetFieldsList;
			}
			return null;
		}
		throw new Exception(" Field details not available for ::: "+serviceName + " module id :::"+ moduleId);
		
	}
	
	/**
	 * Returns the stored object itself, or null.
	 */
	@Override
	public JSONObject getNumericFacetFieldsObj(String serviceName, String storeName) throws Exception{
		return (JSONObject) servicesVsNumericFacetMap.get(serviceName);
	}
	
	/**
	 * Services whose properties object is empty are left out of the result.
	 */
	JSONObject getServiceVsFieldConfigObj() throws Exception{
		JSONObject serviceVsPropObj = new JSONObject();
		for (int i = 0; i < fieldMapServicesList.size(); i++) {
			String serviceName=fieldMapServicesList.get(i);
			JSONObject propObj = getPropertiesObjectForOfflineIndex(serviceName,null,null);
			if(propObj != null && propObj.length()>0){
				serviceVsPropObj.put(serviceName, propObj);
			}
		}
		return serviceVsPropObj;
	}

	/**
	 * Adds "field_properties" only when the built object is non-empty; the same object passed in
	 * is returned.
	 */
	JSONObject addServiceFieldConfigObj(String serviceName, JSONObject fieldPropertiesObject) throws Exception {
		JSONObject propObj = getPropertiesObjectForOfflineIndex(serviceName,null,null);
		if(propObj != null && propObj.length()>0){
			fieldPropertiesObject.put("field_properties", propObj);
		}
		return fieldPropertiesObject;
	}

	/**
	 * Keyed by service only, so storeName and moduleId do not narrow the result; null when the
	 * service has no file fields.
	 */
	@Override
	public Set getFileFieldList(String serviceName, String storeName, String moduleId) throws Exception {
			return servicesVsFileFieldsNameList.get(serviceName);
	}

	/**
	 * Module vector fields first, then the service-level ones; never null.
	 */
	@Override
	public ArrayList<String> getVectorFieldsList(String serviceName, String storeName, String moduleId) throws Exception {
		ArrayList<String> vectorFieldsList = new ArrayList<>();
		if(serviceModuleVsVectorFieldsMap.containsKey(serviceName+"_"+moduleId)){
			vectorFieldsList = new ArrayList<>(serviceModuleVsVectorFieldsMap.get(serviceName+"_"+moduleId));
		}
		if(serviceModuleVsVectorFieldsMap.containsKey(serviceName)){
			vectorFieldsList.addAll(serviceModuleVsVectorFieldsMap.get(serviceName));
		}
		return vectorFieldsList;
	}
        
        /**
         * Module reranker fields first, then the service-level ones; never null.
         */
        @Override
        public ArrayList<String> getRerankerFieldsList(String serviceName, String moduleId) {
            ArrayList<String> rerankerFieldsList = new ArrayList<>();
            if(serviceModuleVsRerankerFieldsMap.containsKey(serviceName+"_"+moduleId)){
                    rerankerFieldsList = new ArrayList<>(serviceModuleVsRerankerFieldsMap.get(serviceName+"_"+moduleId));
            }
            if(serviceModuleVsRerankerFieldsMap.containsKey(serviceName)){
                    rerankerFieldsList.addAll(serviceModuleVsRerankerFieldsMap.get(serviceName));
            }
            return rerankerFieldsList;
        }
	
	/**
	 * Selects the per-module field-type files.
	 */
	public static class FilenameFilterImpl implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			return name.endsWith("-field-type.xml");
		}
		
	}
	
	/**
	 * Selects the common-fields files.
	 */
	private static class CommonFieldsFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String name) {
			return name.endsWith("-commonfields-type.xml");
		}
		
	}

	/**
	 * Reads through getFieldsFromCache; the field is looked up in the FieldDetailsJSON that wraps
	 * the cached module and common JSON.
	 */
	@Override
    public boolean containsField(String serviceName , String moduleId,String fieldName) throws Exception {
        FieldDetailsJSON fieldConfig = getFieldsFromCache(serviceName,moduleId);
        if(Boolean.parseBoolean(SearchGridUtil.getConfValue("print-fieldDetailsCacheMap-in-ContainsField", "false"))) {
        	LOGGER.log(Level.INFO,"fieldDetailsCacheMap -------> {0}",fieldConfig.toString());
        }
        return fieldConfig.has(fieldName);
    }
	/**
	 * Returns the cached instance, so changes the caller makes persist for later lookups.
	 */
	@Override
	public FieldDetailsJSON getFieldConfigObj(String storeName , String serviceName,String moduleId) throws Exception {
		FieldDetailsJSON fieldConfig = getFieldsFromCache(serviceName,moduleId);
		if(Boolean.parseBoolean(SearchGridUtil.getConfValue("print-fieldDetailsCacheMap-in-getFieldConfigObj", "false"))) {
			JSONObject fieldDetailsJson = new JSONObject(fieldConfig);
        	LOGGER.log(Level.INFO,"fieldDetailsCacheMap -------> {0}",fieldDetailsJson.toString());
        }
		return fieldConfig;
	}
    
	/**
	 * Reads the meta value under type for a known field; org.json's getInt also converts numeric
	 * strings such as "1". A missing field or key falls back to
	 * FieldUtil.getDefaultFieldInformation.
	 */
	@Override
	public int getFieldInformation(String serviceName , String moduleId,String fieldName,String type) throws Exception{
		if (containsField(serviceName, moduleId, fieldName)) {
			JSONObject fieldInfoObj = getFieldsFromCache(serviceName, moduleId).optJSONObject(fieldName).getJSONObject("im");
			if(fieldInfoObj.has(type))
				return fieldInfoObj.getInt(type);
		}
		return FieldUtil.getDefaultFieldInformation(type);
	}
	
	/**
	 * Reads "<service>-changed-fields" and splits it on commas without trimming, so "a, b" gives
	 * "a" and " b". A non-null value is cached for the life of the class; a null value is not
	 * cached and is read again next time.
	 */
	private static String[] getDocvalueFieldList(String serviceName) throws Exception{
		String[] fields;
		if(fieldsToRefreshMap.containsKey(serviceName)) {
			return fieldsToRefreshMap.get(serviceName);
		}else {
			String fieldsArray = SearchGridUtil.getConfValue(serviceName+"-changed-fields", null);
			if(fieldsArray == null) {
				return new String[0];
			}else {
				fields = fieldsArray.split(",");
				fieldsToRefreshMap.put(serviceName, fields);
				return fields;
			}
		}
	}

	
	/**
	 * A null or empty module list is replaced by all registered modules of the service.
	 */
	private JSONObject getPropertiesObjectForOfflineIndex(String serviceName,String storeName, ArrayList moduleIdList) throws Exception{
		if(moduleIdList==null || moduleIdList.isEmpty()) {
			moduleIdList = getDefaultModuleIds(serviceName);
		}
		return FieldUtil.getPropertiesObject(serviceName,storeName,moduleIdList);
	}

	/**
	 * The incoming remove flags are replaced by the SearchGridUtil decisions for the service and
	 * store, and isRefresh is not used.
	 */
	@Override
	public JSONObject getPropertiesObject(String serviceName, String storeName, ArrayList moduleIdList, boolean removeDocValueFields, boolean removeFacetFields, boolean isRefresh) throws Exception{
		removeDocValueFields = SearchGridUtil.shouldRemoveDocValueFields(serviceName, storeName);
		removeFacetFields = SearchGridUtil.shouldRemoveFacetFields(serviceName, storeName);

		return getPropertiesObject(serviceName, storeName, moduleIdList, removeDocValueFields, removeFacetFields);
	}
	
	/**
	 * Builds one JSON object per module with "copy_destination_fields", "file_fields", "vf" and
	 * "field_properties", then adds service-wide keys: common copy targets, common field
	 * properties, default meta, analyzers, custom analyzers, similarity, the module list, and
	 * multi-valued and numeric-operation fields.
	 */
	private JSONObject getPropertiesObject(String serviceName,String storeName, ArrayList moduleIdList, boolean removeDocValueFields, boolean removeFacetFields) throws Exception{
		JSONObject properties = new JSONObject();
		JSONObject copyFieldsObj = null;
		JSONObject commonCopyFieldsObj = getCommonCopyFieldsMap(serviceName);
		JSONObject fileFieldsObj = null;
		JSONObject fieldsObject = null;
		JSONObject commonFieldsObject = getCommonOptimisedFieldMapForNewImplService(serviceName);
		String moduleId = null;
		JSONObject propObj = null;
		ArrayList<String> vectorFieldsList = null;
		JSONObject defaultMetaObject = FieldUtil.getDefaultMetaForDFSServices();
		for (Iterator iter = moduleIdList.iterator(); iter.hasNext();) {  //if module id list is empty, not looping
			moduleId = (String)iter.next();
			propObj = new JSONObject();
			copyFieldsObj = getModuleCopyFieldsMap(serviceName,moduleId);
			if(copyFieldsObj.length()!=0){
				propObj.put("copy_destination_fields", copyFieldsObj);
			}
			// File fields are left out only when the service is both a delta service and one that
			// involves vectors.
			if(!SearchGridUtil.isDeltaService(serviceName) || !IndexConfigManager.isVectorInvolvedService(serviceName)){
				fileFieldsObj = new JSONObject(getFileFieldMap(serviceName,moduleId));
				if(fileFieldsObj.length()!=0) {
					propObj.put("file_fields", fileFieldsObj);
				}
			}
			vectorFieldsList = getVectorFieldsList(serviceName,storeName,moduleId);
			// getVectorFieldsList never returns null, so "vf" is present for every module,
			// possibly as an empty array.
			if(vectorFieldsList!=null){
				propObj.put("vf", new JSONArray(vectorFieldsList));
			}
			fieldsObject = getModuleOptimisedFieldMapForNewImplService(serviceName, moduleId);
			// fieldsObject is a freshly parsed copy, so removing config here does not touch the
			// optimised cache.
			if(removeDocValueFields || removeFacetFields){
				fieldsObject = removeConfigInFieldsObject(fieldsObject, serviceName, moduleId, removeDocValueFields, removeFacetFields);
			}
			if(fieldsObject.length()!=0){
				propObj.put("field_properties", fieldsObject);
			}
			properties.put(moduleId, propObj);
		}
		// getCommonCopyFieldsMap never returns null, so this key is always written, possibly with
		// an empty object.
		if(commonCopyFieldsObj!=null) {
			properties.put("common_copy_destination_fields", commonCopyFieldsObj);
		}
		
		if(commonFieldsObject!=null) {
			properties.put("common_field_properties", commonFieldsObject);
		}
		
		properties.put("default_meta", defaultMetaObject);
		properties.put("a", FieldUtil.getAnalyzerPerFieldData(serviceName, storeName));
		properties.put("cu_a_c", FieldUtil.getCustomAnalyzerData(serviceName,storeName));
		properties.put("sim", getIndexSimilarityPerFieldData(serviceName, storeName));
		properties.put("module_list", new JSONArray(moduleIdList));
		
		JSONObject multiValuedFields = getMultiValuedFields(serviceName);
		JSONObject numericOprFields = getNumericOprFields(serviceName);
		// Both getters return an object in every case, so "mvfn" and "num_op" are always present.
		if (multiValuedFields != null) {
			properties.put("mvfn", multiValuedFields);
		}
		if (numericOprFields != null) {
			properties.put("num_op", numericOprFields);
		}
		return properties;
	}
	
	/**
	 * With removeDocValueFields, the fields listed in the "<service>-changed-fields" setting get
	 * "d" set to "0" and all facet fields of the module lose "f"; with only removeFacetFields,
	 * just the facet step runs. getFacetFieldsList throws for an unregistered module.
	 */
	private JSONObject removeConfigInFieldsObject(JSONObject fieldsObject, String serviceName, String moduleId, boolean removeDocValueFields, boolean removeFacetFields) throws Exception{
		if(removeDocValueFields){
			String[] docvalueFieldlist = getDocvalueFieldList(serviceName);
			if(docvalueFieldlist != null) {
				for (String docvalueField : docvalueFieldlist) {
					if (fieldsObject.has(docvalueField)) {
						JSONObject fieldMeta = (JSONObject) fieldsObject.get(docvalueField);
						JSONObject im = (JSONObject) fieldMeta.get("im");
						im.put("d", "0");
						fieldMeta.put("im", im);
						fieldsObject.put(docvalueField, fieldMeta);

					}
				}
				
			}
			List facetFieldList = getFacetFieldsList(serviceName,moduleId);
			if(facetFieldList != null) {
				removeFacetIndexMetaInFieldsObj(fieldsObject,facetFieldList);
			}
		}
		else if(removeFacetFields){
			List facetFieldList = getFacetFieldsList(serviceName,moduleId);
			if(facetFieldList!=null && facetFieldList.size()>0){
				removeFacetIndexMetaInFieldsObj(fieldsObject,facetFieldList);
			}
		}
		
		return fieldsObject;
	}
	
	/**
	 * Changes the meta objects inside fieldsObject in place; fields missing from it are skipped.
	 */
	private static void removeFacetIndexMetaInFieldsObj(JSONObject fieldsObject,List facetFieldList) throws Exception {
		for (Object field : facetFieldList) {
			String facetField = field.toString();
			if (fieldsObject.has(facetField)) {
				JSONObject fieldMeta = (JSONObject) fieldsObject.get(facetField);
				JSONObject im = (JSONObject) fieldMeta.get("im");
				im.put("f", 0);
				fieldMeta.put("im", im);
				fieldsObject.put(facetField, fieldMeta);
			}
		}
	}
	
	
	/**
	 * The component's name attribute must be among the whitelist values. Every config descendant
	 * supplies a name/value pair, and the first name and value descendants are used.
	 * "patternreplace" needs "pattern" and "replacement", and "pattern" needs "pattern", otherwise
	 * a bare Exception stops loading.
	 */
	private static JSONObject elementToJsonObject(Element element,Map<Integer,String> whiteListedEnumMap) throws Exception{
		JSONObject jsonObject = new JSONObject();
		String name = element.getAttribute("name");
		if(whiteListedEnumMap.containsValue(name)){
			jsonObject.put("name", name);
		}else{
			throw new Exception("The Custom Analyzer Component is not present in analyzer WhiteListed component");
		}
		NodeList configElement = element.getElementsByTagName("config");
		JSONObject paramObject = new JSONObject();
		if (configElement != null) {
			for (int i = 0; i < configElement.getLength(); i++) {
				Element paramElement = (Element) configElement.item(i);
				String paramName = paramElement.getElementsByTagName("name").item(0).getTextContent();
				String paramValue = paramElement.getElementsByTagName("value").item(0).getTextContent();
				paramObject.put(paramName, paramValue);
			}
		}
		switch(name){
                  case "patternreplace":
                    if(!(paramObject.has("pattern") && paramObject.has("replacement")))
                      throw new Exception();
                    break;
                  case "pattern":
                    if(!paramObject.has("pattern"))
                      throw new Exception();
                    break;
		}
		jsonObject.put("config", paramObject);
		return jsonObject;
	}
        
        /**
         * A missing filters element yields an empty array, which keeps isKeywordOrNgram's
         * getJSONArray("token_filter") from failing. Repeating a filter name within one list
         * throws.
         */
        private static void filterElementToJsonArray(Element filtersElement,Map<Integer,String> whiteListedEnumMap,JSONObject customAnalyzerObject,String filterConstant) throws Exception{
            JSONArray jsonArray = new JSONArray();
            if(filtersElement!=null){
                NodeList nodeList = filtersElement.getElementsByTagName(filterConstant);
                ArrayList<String> nameList = new ArrayList<>(); //Names seen so far, to reject duplicate filters
                for(int i=0;i<nodeList.getLength();i++){
                    Element filterElement = (Element) nodeList.item(i);
                    JSONObject filterObject = elementToJsonObject(filterElement, whiteListedEnumMap);
                    String filterName = filterObject.getString("name");
                    if(nameList.contains(filterName)){
                        throw new Exception();
                    }else{
                        nameList.add(filterName);
                    }
                    jsonArray.put(filterObject);
                }
            }
            customAnalyzerObject.put(filterConstant,jsonArray);
        }

	/**
	 * Copies through toString, so callers cannot change the stored map; null when the service has
	 * no custom analyzers.
	 */
	@Override
	public JSONObject getCustomAnalyzerPerFieldData(String serviceName, String storeName) throws Exception {
		if(servicesVsCustomAnalyzerPerFieldMap.containsKey(serviceName)){
			return new JSONObject(servicesVsCustomAnalyzerPerFieldMap.get(serviceName).toString());
		}
		return null;
	}

	/**
	 * Returns the live module list from getDefaultModuleIds; storeName is not used.
	 */
	@Override
	public ArrayList getModuleIDList(String serviceName, String storeName) throws Exception {
		return getDefaultModuleIds(serviceName);
	}

	/**
	 * Returns the stored object itself, or null when the service has no analyzer settings.
	 */
	@Override
	public JSONObject getAnalyzerPerFieldData(String serviceName, String storeName) throws Exception
	{
		return (JSONObject) servicesVsAnalyzerPerFieldMap.get(serviceName);
	}
        
        /**
         * Returns the live list of every loaded service name.
         */
        public static ArrayList<String> getFieldMapServicesList() {
            return fieldMapServicesList;
        }

}
