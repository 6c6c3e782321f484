/*
 * Looks up per-service field configuration through a FieldConfigPlugin and adds a few
 * normalisations on top. Most public methods get the service's plugin from getFieldConfigPlugin
 * and return the result of a single plugin call. A few reshape what the plugin returns: they
 * replace null with empty maps or objects, copy analyzer data, build the custom analyzer config
 * with filter params clamped by validateParams, or tag properties with "n_fld". The rest work only
 * on JSON: each field's meta object under "im" is read against fixed defaults by
 * getFieldInformation and stripped of default entries by optimiseDFSMeta. No mutable state is
 * shared; the class holds only a logger and two constant name affixes.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.plugin.FieldConfigPlugin;
import com.adventnet.zoho.search.plugin.PluginProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class FieldUtil 
{

    private static final Logger LOGGER = Logger.getLogger(FieldUtil.class.getName());
    /**
     * Suffix, and on the next line prefix, that getOCRObjectFieldName wraps around a field name.
     */
    public static final String OBJECTS_SUFFIX_FIELDNAME = "_objects";
    public static final String OBJECTS_PREFIX_FIELDNAME = "_zs_";
    /**
     * Returns the plugin's per-field analyzer data for the store, or an empty object if the plugin
     * returns null.
     */
    public static JSONObject getAnalyzerPerFieldData(String serviceName, String storeName) throws Exception
    {
        JSONObject analyzerData = null;
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceName);
        analyzerData = fieldConfigPlugin.getAnalyzerPerFieldData(serviceName, storeName);
        
        if(analyzerData == null)
        {
            analyzerData = new JSONObject();
        }
        else
        {
            // Copies the top-level keys into a new object, so key changes by the caller do not
            // reach the plugin's object. The empty check is needed because JSONObject.getNames
            // returns null, not an empty array, for an object with no keys.
            analyzerData = new JSONObject(analyzerData, analyzerData.length() == 0 ? new String[0] : JSONObject.getNames(analyzerData));
        }
        return analyzerData;
    }

    /**
     * Builds {"perfieldca": fieldName -> analyzer id, "ca": analyzer id -> analyzer}. For example,
     * per-field data {"title":"ca1","body":"ca1"} gives a single "ca1" entry in "ca". Fields that
     * share an id overwrite the same key with the same validated object.
     */
    public static JSONObject getCustomAnalyzerData(String serviceName, String storeName) throws Exception
    {
        JSONObject customAnalyzerPerFieldData = null, customAnalyzerData = null;
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceName);
        customAnalyzerPerFieldData = fieldConfigPlugin.getCustomAnalyzerPerFieldData(serviceName, storeName);
        customAnalyzerData = fieldConfigPlugin.getCustomAnalyzerData(serviceName, storeName);

        JSONObject finalCustomAnalyzerData = new JSONObject();
        if (customAnalyzerPerFieldData!=null){
            for (String fieldName : customAnalyzerPerFieldData.keySet()) {
                String caId = customAnalyzerPerFieldData.getString(fieldName);
                // The analyzer definition must exist under caId and hold both a "token_filter" and
                // a "char_filter" array, or the getJSONObject/getJSONArray calls throw.
                // validateParams changes the filter objects in place, so the plugin's objects are
                // changed too.
                finalCustomAnalyzerData.put(caId, customAnalyzerValidator(customAnalyzerData.getJSONObject(caId)));
            }
        }

        // Replaced only after the loop, so a missing per-field map leaves "ca" empty while the
        // result still has both keys.
        if (customAnalyzerPerFieldData == null)
        {
            customAnalyzerPerFieldData = new JSONObject();
        }

        JSONObject customAnalyzerConfig = new JSONObject();
        customAnalyzerConfig.put("perfieldca", customAnalyzerPerFieldData);
        customAnalyzerConfig.put("ca", finalCustomAnalyzerData);

        return customAnalyzerConfig;
    }

    /**
     * Replaces the service name with its parent before the lookup, so child services read the
     * parent's numeric field map. A null result becomes an empty map.
     */
    public static HashMap getNumericFieldMap(String serviceName, String storeName, String moduleId) throws Exception
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceName);
        serviceName = fieldConfigPlugin.getParentServiceName(serviceName);
        HashMap numericFieldsMap = fieldConfigPlugin.getNumericFieldMap(serviceName, storeName, moduleId);
       
        if (numericFieldsMap == null) 
        {
            numericFieldsMap = new HashMap();
        }
        return numericFieldsMap;
    }

    /**
     * Asks for the map with a null module id and the service name as given, with no parent lookup.
     * Any exception is logged and turned into an empty map, so callers never get an exception or
     * null.
     */
    public static HashMap getCommonNumericFieldMap(String serviceNameIn, String storeName)
    {
        HashMap numericFieldsMap = null;
        try 
        {
            FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceNameIn);        
            numericFieldsMap = fieldConfigPlugin.getNumericFieldMap(serviceNameIn, storeName, null);
        } 
        catch (Exception ex) 
        {
            LOGGER.log(Level.SEVERE, "Exception while getting CommonNumericFieldMap : {0}", ex);
        }
        if (numericFieldsMap == null)
        {
            numericFieldsMap = new HashMap();
        }
        return numericFieldsMap;
    }

    /**
     * Same as the four-argument form with a null store name.
     */
    public static int getSortFieldType(String serviceName, String moduleId, String field) throws Exception
    {
        return getSortFieldType(serviceName, null, moduleId, field);
    }

    /**
     * The configured-service check uses the name as passed in, while getNumericFieldMap then
     * resolves the parent service for the lookup.
     */
    public static int getSortFieldType(String serviceName, String storeName, String moduleId, String field) throws Exception
    {
        ArrayList servicesList = SearchGridUtil.getServicesList();

        if (servicesList.contains(serviceName)) 
        {
            HashMap numericMap = getNumericFieldMap(serviceName, storeName, moduleId);
            if (numericMap.containsKey(field)) 
            {
                // Going through "" + value parses the stored type whether it is an Integer or a
                // String; for example "3" and 3 both give 3. A non-numeric text value throws
                // NumberFormatException.
                return Integer.parseInt("" + numericMap.get(field));
            }
        } 
        else 
        {
            throw new Exception("Service not configured");
        }
        // Reached when the service is configured but the field is not in the numeric map, so 0
        // means "not numeric" to callers.
        return 0;
    }

    public static JSONObject getNotAnalyzedStringFields(String serviceNameIn, String storeName, String moduleIdIn) throws Exception
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceNameIn);   
        return fieldConfigPlugin.getNotAnalyzedStringFields(serviceNameIn, storeName, moduleIdIn);
    }

    /**
     * Same plugin call as getNotAnalyzedStringFields with a null module id, which gives the
     * service-wide set.
     */
    public static JSONObject getCommonNotAnalyzedStringFields(String serviceNameIn, String storeName) throws Exception
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceNameIn);       
        return fieldConfigPlugin.getNotAnalyzedStringFields(serviceNameIn, storeName, null);
    }

    public static HashMap getServiceFileFieldMap(String serviceName, String storeName, String moduleId) throws Exception 
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceName);   
        return fieldConfigPlugin.getServiceFileFieldMap(serviceName, storeName, moduleId);
    }

    /**
     * Argument order is (serviceName, moduleId, storeName), unlike getServiceFileFieldMap; it is
     * passed to the plugin in the same order.
     */
    public static HashMap getServiceCachedFileFieldMap(String serviceName, String moduleId, String storeName) throws Exception
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceName);    
        return fieldConfigPlugin.getServiceCachedFileFieldMap(serviceName,moduleId, storeName);
    }

    public static List getDocvaluesFieldList(String serviceName, String storeName)throws Exception 
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceName);
        return fieldConfigPlugin.getDocvaluesFieldList(serviceName, storeName);
    }

    public static List getAggregationFieldList(String serviceName,String storeName) throws Exception 
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceName);
        return fieldConfigPlugin.getAggregationFieldList(serviceName, storeName);
    }

    public static JSONObject getModuleWiseAggregationFieldsJSON(String serviceName) throws Exception
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceName);
        return fieldConfigPlugin.getModuleWiseAggregationFieldsJSON(serviceName);
    }

    /**
     * Builds a new object on each call, so callers can change it freely. Its values match the
     * cases of getDefaultFieldInformation, which optimiseDFSMeta relies on.
     */
    public static JSONObject getDefaultMetaForDFSServices(){
        JSONObject defaultMetaForDFSService = new JSONObject();
                    JSONObject indexMeta = new JSONObject();
                    indexMeta.put("t", 0);
                    indexMeta.put("s", 1);
                    indexMeta.put("i", 1);
                    indexMeta.put("ne", 1);
                    indexMeta.put("af", 1);
                    indexMeta.put("d", 0);
                    indexMeta.put("dl9",0);
                    indexMeta.put("f",0);
                    indexMeta.put("mvf",0);
                    indexMeta.put("enc",0);
                    indexMeta.put("mvfn",0);
                    indexMeta.put("num_op",0);
                    indexMeta.put("vst",1);

        defaultMetaForDFSService.put("im",indexMeta);
        return defaultMetaForDFSService;
    }

            /**
         * traverses a jsonobject of a document and removes unnecessary "im" meta object
         */
        public static void optimiseDFSMeta(JSONObject fieldsObject){

            JSONObject defaultMeta = getDefaultMetaForDFSServices();
            JSONObject defaultIndexMeta = defaultMeta.getJSONObject("im");
            // Only the nested "im" objects are changed, never the keys of fieldsObject, so this
            // iterator stays valid while entries are removed.
            Iterator<String> iter = fieldsObject.keys();
            while (iter.hasNext()){
                String key = iter.next();
                JSONObject currentField = fieldsObject.getJSONObject(key);
                JSONObject metaObj = currentField.getJSONObject("im");
                // Each entry equal to its default is removed. For example, im {"t":0,"s":1,"i":0}
                // keeps only "i":0, because 0 differs from the default of 1 for "i".
                if(metaObj.getInt("t")  == defaultIndexMeta.getInt("t")){
                    metaObj.remove("t");
                }
                if(metaObj.getInt("s")  == defaultIndexMeta.getInt("s")){
                    metaObj.remove("s");
                }
                if(metaObj.getInt("i")  == defaultIndexMeta.getInt("i")){
                    metaObj.remove("i");
                }

                if(metaObj.has("ne") && metaObj.getInt("ne") == defaultIndexMeta.getInt("ne")){
                    metaObj.remove("ne");
                }

                if(metaObj.has("af") && metaObj.getInt("af") == defaultIndexMeta.getInt("af")){
                    metaObj.remove("af");
                }
                // "ct" is removed when it holds the literal string "null", not a JSON null value.
                if(metaObj.has("ct") && metaObj.get("ct").equals("null")){
                    metaObj.remove("ct");
                }
                // The keys from "d" to "num_op" are compared with a literal 0, which is the same
                // value as their defaults.
                if(metaObj.has("d") && metaObj.getInt("d") == 0){
                    metaObj.remove("d");
                }

                if(metaObj.has("dl9") && metaObj.getInt("dl9") == 0){
                    metaObj.remove("dl9");
                }
                

                if(metaObj.has("f") && metaObj.getInt("f") == 0){
                    metaObj.remove("f");
                }

                if(metaObj.has("mvfn") && metaObj.getInt("mvfn") == 0){
                    metaObj.remove("mvfn");
                }
                if(metaObj.has("num_op")
                  && metaObj.getInt("num_op") == 0){
                    metaObj.remove("num_op");
                }


                if(metaObj.has("mvf") && metaObj.getInt("mvf") == defaultIndexMeta.getInt("mvf")){
                    metaObj.remove("mvf");
                }

                if(metaObj.has("vst") && metaObj.getInt("vst") == defaultIndexMeta.getInt("vst")){
                    metaObj.remove("vst");
                }
                
                // Once every listed key has been removed, "im" itself is dropped. Readers such as
                // getFieldInformation then fall back to getDefaultFieldInformation for all keys of
                // that field.
                if(     
                        !metaObj.has("t") && 
                        !metaObj.has("s") &&
                        !metaObj.has("i") &&
                        !metaObj.has("af") &&
                        !metaObj.has("ct") &&
                        !metaObj.has("d") && 
                        !metaObj.has("f") && 
                        !metaObj.has("mvfn") &&
                        !metaObj.has("num_op")  &&
                        !metaObj.has("ne")  &&
                        !metaObj.has("mvf")  &&
                        !metaObj.has("dl9") && //remove the im object once only default meta was left in it
                        !metaObj.has("vst")){
                    currentField.remove("im");
                }
            }
     
        }

    /**
     * Compares with toString, so numeric module ids from the plugin match their string form; for
     * example 5 matches "5".
     */
    public static boolean isModuleExists(String serviceName, String storeName, String module) throws Exception {
        ArrayList defaultModuleIds = getDefaultModuleIds(serviceName, storeName);
        for (Object moduleId : defaultModuleIds) {
            if (moduleId.toString().equals(module)) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList getDefaultModuleIds(String serviceName, String storeName) throws Exception
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceName);
        return fieldConfigPlugin.getModuleIDList(serviceName, storeName);
    }

    public static ArrayList getModuleIDList(String serviceName, String storeName) throws Exception 
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceName);
        return fieldConfigPlugin.getModuleIDList(serviceName, storeName);
    }

    /**
     * For example, "doc" becomes "_zs_doc_objects".
     */
    public static String getOCRObjectFieldName(String fieldName){

        String objectFieldName = OBJECTS_PREFIX_FIELDNAME + fieldName + OBJECTS_SUFFIX_FIELDNAME;
        return objectFieldName;
    }
    
    public static FieldDetailsJSON getFieldConfigObj(String storeName, String serviceName, String moduleId) throws Exception{

        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceName);
        return fieldConfigPlugin.getFieldConfigObj(storeName, serviceName, moduleId);
    }

    /**
     * Reads one key from the "im" object and uses -1 to mean absent. For example, with
     * {"im":{"s":0}}, type "s" gives 0 and type "t" gives the default 0. A null or empty argument
     * also falls back to the defaults. A non-empty object without "im" makes getJSONObject throw.
     */
    public static int getFieldInformation(JSONObject indexMetaObj,String type){
        if(indexMetaObj!=null && indexMetaObj.length() > 0){
            int value = indexMetaObj.getJSONObject("im").optInt(type,-1);
            // A stored value of -1 cannot be told apart from a missing one, so it is replaced by
            // the default.
            if(value != -1){
                return value;
            }else{
                return getDefaultFieldInformation(type);
            }
        }else{
            return getDefaultFieldInformation(type);
        }
    }

    /**
     * Fallback values for the "im" keys. Any unknown key returns -1, which getFieldInformation
     * passes on as is.
     */
    public static int getDefaultFieldInformation(String type){
        switch(type){
            case "t" : 
                return 0;
            case "a":
                return 0;
            case "s" :
                return 1;
            case "i" : 
                return 1;
            case "ne" : 
                return 1;
            case "af" : 
                return 1;//analysed field
            case "d": 
                return 0;
            case "dl9": 
                return 0;
            case "f": 
                return 0;
            case "mvf": 
                return 0;//multivalued field
            case "enc": 
                return 0;//encrypted field
            case "mvfn":
                return 0;
            case "num_op":
                return 0;
            case "vst":
                return 1;

            default: return -1;
        }
    }

    public static JSONObject getPropertiesObject(String serviceName, String storeName, 
            ArrayList moduleIdList) throws Exception
    {
        return getPropertiesObject(serviceName, storeName, moduleIdList, false, false, false);
    }
    
    /**
     * The plugin must return a non-null object. "n_fld" is added after the plugin call and only
     * for services on the new field model; when it is not set, no key is added.
     */
    public static JSONObject getPropertiesObject(String serviceName, String storeName,
            ArrayList moduleIdList, boolean removeDocValueFields, boolean removeFacetFields, 
            boolean isRefresh) throws Exception
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceName);
        JSONObject properties = fieldConfigPlugin.getPropertiesObject(serviceName, storeName, moduleIdList,
                removeDocValueFields, removeFacetFields, isRefresh);

        boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(serviceName);
        if(isNewFieldModel){
            properties.put("n_fld",1);
        }
        return properties;
    }

    public static JSONObject getIndexSimilarityPerFieldData(String serviceName, String storeName) throws Exception
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceName);
        return fieldConfigPlugin.getIndexSimilarityPerFieldData(serviceName, storeName);
    }
    
    public static JSONObject getMultiValuedFields(String serviceName) throws Exception
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceName);
        return fieldConfigPlugin.getMultiValuedFields(serviceName);
    }
    
    public static JSONObject getNumericOperationFields(String serviceName) throws Exception
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceName);
        return fieldConfigPlugin.getNumericOprFields(serviceName);
    }
    
    public static HashSet getVectorizationEnabledFields(String serviceName) throws Exception
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceName);
        return fieldConfigPlugin.getVectorizationEnabledFields(serviceName);
    }

    public static ArrayList<String> getRerankerFieldsList(String serviceName, String moduleId) throws Exception
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceName);
        return fieldConfigPlugin.getRerankerFieldsList(serviceName, moduleId);
    }
    public static HashMap getSummaryFieldMap(String serviceName, String moduleId) throws Exception
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceName);
        return fieldConfigPlugin.getSummaryFieldMap(serviceName, moduleId);
    }

    public static HashMap getCallBackFieldsMap(String serviceNameIn, String moduleIdIn) throws Exception
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceNameIn);
        return fieldConfigPlugin.getCallBackFieldsMap(serviceNameIn, moduleIdIn);
    }
    
    public static HashMap getFileFieldMap(String serviceNameIn, String moduleIdIn) throws Exception
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceNameIn);
        return fieldConfigPlugin.getFileFieldMap(serviceNameIn, moduleIdIn);
    }
    
    public static JSONArray getPrivateFileFields(String serviceNameIn, String storeName, String moduleId) throws Exception
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceNameIn);
        return fieldConfigPlugin.getPrivateFileFields(serviceNameIn, storeName, moduleId);
    }
    
    public static JSONObject getModuleOptimisedFieldMapForNewImplService(String serviceNameIn, String moduleIdIn) throws Exception
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceNameIn);
        return fieldConfigPlugin.getModuleOptimisedFieldMapForNewImplService(serviceNameIn, moduleIdIn);
    }
    
    public static JSONObject getFieldMap(String serviceNameIn, String moduleIdIn) throws Exception
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceNameIn);
        return fieldConfigPlugin.getFieldMap(serviceNameIn, moduleIdIn);
    }
    
    public static JSONObject getModuleFieldMap(String serviceNameIn, String moduleIdIn) throws Exception
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceNameIn);
        return fieldConfigPlugin.getModuleFieldMap(serviceNameIn, moduleIdIn);
    }

    public static JSONObject getCommonFieldMap(String serviceNameIn) throws Exception
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceNameIn);
        return fieldConfigPlugin.getCommonFieldMap(serviceNameIn);
    }
    
    public static ArrayList getDefaultModuleIds(String serviceName) throws Exception
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceName);
        return fieldConfigPlugin.getDefaultModuleIds(serviceName);
    }
    
    public static JSONObject getNumericFacetFieldsObj(String serviceName, String storeName) throws Exception 
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceName);
        return fieldConfigPlugin.getNumericFacetFieldsObj(serviceName, storeName);
    }

    public static Set getFileFieldList(String serviceName, String storeName, String moduleId) throws Exception
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceName);
        return fieldConfigPlugin.getFileFieldList(serviceName, storeName, moduleId);
    }

    public static boolean containsField(String serviceName,String moduleId,String fieldName) throws Exception
    {
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceName);
        return fieldConfigPlugin.containsField(serviceName, moduleId, fieldName);
    }
    
    
    /**
     * Unlike the JSON overload, this reads the value through the service's plugin, not from a meta
     * object the caller supplies.
     */
    public static int getFieldInformation(String serviceName,String moduleId,String fieldName, String type) throws Exception{
        
        FieldConfigPlugin fieldConfigPlugin = getFieldConfigPlugin(serviceName);
        return fieldConfigPlugin.getFieldInformation(serviceName, moduleId, fieldName, type);
    }
    
    /**
     * Both arrays are required; the object is returned after its filters have been normalised in
     * place.
     */
    private static JSONObject customAnalyzerValidator(JSONObject customAnalyzerObject) {
        validateParams(customAnalyzerObject.getJSONArray("token_filter"));
        validateParams(customAnalyzerObject.getJSONArray("char_filter"));
        return customAnalyzerObject;
    }
    
        /**
     * To validate Params(filterArray) of all CustomAnalyzers.This will ensure that user cant pass any params greater than the supported ones.
     */
    public static void validateParams(JSONArray filterArray){
        for(int i=0;i<filterArray.length();i++) {

            JSONObject filterObject = filterArray.getJSONObject(i);
            // An existing config is the same instance held by filterObject, so any put below
            // changes the filter directly. A new one is attached only at the end.
            JSONObject config = filterObject.has("config") ? filterObject.getJSONObject("config") : new JSONObject();

            switch (filterObject.getString("name")) {
                case "length" :{
                    // For example, {"max":300} becomes {"max":"255","min":"1"}. An in-range max is
                    // kept, and min is set only when it is missing, not clamped.
                    if(!config.has("max") || config.getInt("max") > 255){
                        config.put("max","255");
                    }
                    if(!config.has("min")){
                        config.put("min","1");
                    }
                    break;
                }

                case "stop" :{
                    if(!config.has("resource")){
                        // Used only when no stop-word resource is given; an existing resource is
                        // left as it is.
                        config.put("resource","a\nan\nand\nare\nas\nat\nbe\nbust\nby\nfor\nif\nin\ninto\nis\nit\nno\nnot\nof\non\nor\nsuch\nthat\nthe\ntheir\nthen\nthere\nthese\nthey\nthis\nto\nwas\nwill\nwith");
                    }
                    break;
                }

                case "limittokencount" :{
                    if(!config.has("maxTokenCount")){
                        config.put("maxTokenCount","255");
                    }
                    break;
                }

                case "edgengram" :{
                    // Both gram filters hold sizes to at least 3 and at most 10. For example, min
                    // 2 and max 12 become "3" and "10". A min above max is not checked.
                    if(!config.has("minGramSize") || config.getInt("minGramSize") < 3){
                        config.put("minGramSize","3");
                    }
                    if(!config.has("maxGramSize") || config.getInt("maxGramSize") > 10){
                        config.put("maxGramSize","10");
                    }
                    break;
                }

                case "ngram" :{
                    if(!config.has("minGramSize") || config.getInt("minGramSize") < 3){
                        config.put("minGramSize","3");
                    }
                    if(!config.has("maxGramSize") || config.getInt("maxGramSize") > 10){
                        config.put("maxGramSize","10");
                    }
                    break;
                }

                default : break;
            }
            // A filter with no config and an unrecognised name keeps its empty config, so "config"
            // is not added. Each named case always writes at least one key, so it always gets one.
            if(!filterObject.has("config") && !config.isEmpty()){
                filterObject.put("config", config);
            }
        }
    }

    /**
     * Every plugin-backed method here gets its per-service plugin through this one lookup on
     * PluginProvider.
     */
    public static FieldConfigPlugin getFieldConfigPlugin(String serviceName) throws Exception
    {
        return PluginProvider.getFieldConfigPlugin(serviceName);
    }
}
