/*
 * Declares a lookup contract for per-field and per-module index configuration, keyed by a name
 * string plus, for most methods, either a header string or a module id string. Results come back
 * as JSONObject, JSONArray, raw HashMap, ArrayList, Set or List, FieldDetailsJSON, a boolean or an
 * int, so callers must cast the untyped collections themselves. Most methods declare throws
 * Exception. The exceptions are getMultiValuedFields, getNumericOprFields, getSummaryFieldMap,
 * getModuleFieldMap, getCommonFieldMap, getDefaultModuleIds, getParentServiceName,
 * getVectorizationEnabledFields, getDefaultFileField, getCopyFieldConfigMap and
 * getRerankerFieldsList, which declare none, so their implementations cannot throw checked
 * exceptions.
 */
package com.adventnet.zoho.search.plugin;

import com.adventnet.zoho.search.util.FieldDetailsJSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public interface FieldConfigPlugin {
    
       JSONObject getCustomAnalyzerPerFieldData(String name, String header) throws Exception;
       JSONObject getCustomAnalyzerData(String name, String header) throws Exception;
       ArrayList getModuleIDList(String name, String header) throws Exception;
       JSONObject getAnalyzerPerFieldData(String name, String header) throws Exception;
       HashMap getNumericFieldMap(String name, String id, String fieldName) throws Exception;
       JSONObject getNotAnalyzedStringFields(String name, String id, String fieldName) throws Exception;
       HashMap getServiceFileFieldMap(String name, String mid, String fileFieldName) throws Exception;
       HashMap getServiceCachedFileFieldMap(String name, String mid, String fileFieldName) throws Exception;
       FieldDetailsJSON getFieldConfigObj(String name, String mid, String fileFieldName) throws Exception;
       /**
        * The three trailing parameters share the boolean type, so the compiler cannot catch
        * swapped arguments; callers must keep the stored, indexed, analyzed order.
        */
       JSONObject getPropertiesObject(String name, String mid, ArrayList fieldInfo, boolean stored, boolean indexed, boolean analyzed) throws Exception;
       JSONObject getIndexSimilarityPerFieldData(String name, String header) throws Exception;
       JSONObject getMultiValuedFields(String name) ;
       JSONObject getNumericOprFields(String name) ;
       HashMap getSummaryFieldMap(String name, String id) ;
       HashMap getCallBackFieldsMap(String name, String id) throws Exception;
       HashMap getFileFieldMap(String name, String mid) throws Exception;
       JSONArray getPrivateFileFields(String name, String mid, String field) throws Exception;
       JSONObject getModuleOptimisedFieldMapForNewImplService(String name, String mid) throws Exception;
       JSONObject getFieldMap(String name, String mid) throws Exception;
       JSONObject getModuleFieldMap(String name, String mid);
       JSONObject getCommonFieldMap(String name);
       ArrayList getDefaultModuleIds(String name);
       JSONObject getNumericFacetFieldsObj(String name, String id) throws Exception;
       Set getFileFieldList(String name, String id, String tableName) throws Exception;
       ArrayList<String> getVectorFieldsList(String name, String id, String tableName) throws Exception;
       boolean containsField(String name, String id, String field) throws Exception;
       int getFieldInformation(String name, String id, String field, String type) throws Exception;
       String getParentServiceName(String name);
       HashSet getVectorizationEnabledFields(String name);
       String getDefaultFileField(String name, String id);
       List getDocvaluesFieldList(String name, String id) throws Exception;
       List getAggregationFieldList(String name, String id) throws Exception;
       JSONObject getModuleWiseAggregationFieldsJSON(String name) throws Exception;
       /**
        * This is the only map here with declared generics: each String key maps to a List of
        * Strings.
        */
       HashMap<String,List<String>> getCopyFieldConfigMap(String name, String id);
       ArrayList<String> getRerankerFieldsList(String name, String id);
       

}
