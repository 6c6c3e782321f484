/*
 * Holds service configuration as collections keyed by service, plus a list of services and the
 * mappings between parent services and their delta services. Every field starts as an empty
 * mutable collection. Getters hand back the live instance, so callers that fill or change it
 * change this holder, and setters swap in the caller's object without copying. Nothing here keeps
 * the parent-to-delta list, the delta set and the delta-to-parent map consistent with each other,
 * so whoever populates them must keep them in step.
 */
package com.adventnet.zoho.search.mgmt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Wrapper class to hold service related configurations.
 * 
 */
public class ServicesConfInfo {

    /**
     * Most fields are raw HashMaps, so the compiler checks neither key nor value types, and
     * readers must cast what they get back.
     */
    private HashMap serviceVsURLMap = new HashMap();
    private ArrayList servicesList = new ArrayList();
    /**
     * Two levels of String keys: the outer key is the parent service and the inner map holds
     * String values for that parent.
     */
    private HashMap<String,HashMap<String,String>> parentServiceVsDeltaServiceCategoryMap = new HashMap<String,HashMap<String,String>>();
    /**
     * Keeps each parent's delta services in insertion order and allows duplicates, unlike the set
     * below.
     */
    private HashMap<String,ArrayList<String>> parentServiceVsDeltaServiceList = new HashMap<String,ArrayList<String>>();
    /**
     * Despite its name this is a HashSet, so a delta service added twice appears once and
     * iteration order is not defined.
     */
    private HashSet<String> deltaServicesList = new HashSet<String>();
    /**
     * The reverse direction of parentServiceVsDeltaServiceList allows only one parent per delta
     * service, so if a delta is put under two parents, only the last put is kept.
     */
    private HashMap<String,String> deltaServiceVsParentServiceMap = new HashMap<String,String>();
    private HashMap serviceVsResTransMap = new HashMap();
    private HashMap serviceMetaData = new HashMap();
    private HashMap serviceVsIsCommonIndexCheckMap = new HashMap();
    private HashMap serviceVsFailTblMap = new HashMap();
    private HashMap serviceVsIndexHelperMap = new HashMap();
    private HashMap serviceVsChgCollClassMap = new HashMap();
    private HashMap serviceVsParserMap = new HashMap();
    private HashMap serviceVsChgCollTblMap = new HashMap();
    private HashMap serviceVsIdxOprsTblMap = new HashMap();
    private HashMap serviceVsParserCollTblMap = new HashMap();
    private HashMap isIndexingEnabledMap = new HashMap();
    private HashMap serviceVsFailedRowsChgDataTblMap = new HashMap();
    private HashMap serviceMultiGridEnabledMap = new HashMap();
    
    public HashMap getServiceVsURLMap() {
        // Returns the same map the holder uses, which is how callers populate it in place; the
        // other getters behave the same way.
        return serviceVsURLMap;
    }

    public void setServiceVsURLMap(HashMap serviceVsURLMap) {
        // Replaces the reference rather than merging, so entries in the earlier map are dropped
        // and the caller's map is shared from then on; every setter here works this way.
        this.serviceVsURLMap = serviceVsURLMap;
    }

    public ArrayList getServicesList() {
        return servicesList;
    }

    public void setServicesList(ArrayList servicesList) {
        this.servicesList = servicesList;
    }

    public HashMap<String,HashMap<String,String>> getParentServiceVsDeltaServiceCategoryMap() {
        return parentServiceVsDeltaServiceCategoryMap;
    }

    public void setParentServiceVsDeltaServiceCategoryMap(HashMap<String,HashMap<String,String>> parentServiceVsDeltaServiceCategoryMap) {
        this.parentServiceVsDeltaServiceCategoryMap = parentServiceVsDeltaServiceCategoryMap;
    }

    public HashMap<String,ArrayList<String>> getParentServiceVsDeltaServiceList() {
        return parentServiceVsDeltaServiceList;
    }

    public void setParentServiceVsDeltaServiceList(HashMap<String,ArrayList<String>> parentServiceVsDeltaServiceList) {
        this.parentServiceVsDeltaServiceList = parentServiceVsDeltaServiceList;
    }

    public HashSet<String> getDeltaServicesList() {
        return deltaServicesList;
    }

    public void setDeltaServicesList(HashSet<String> deltaServicesList) {
        this.deltaServicesList = deltaServicesList;
    }

    public HashMap<String,String> getDeltaServiceVsParentServiceMap() {
        return deltaServiceVsParentServiceMap;
    }

    public void setDeltaServiceVsParentServiceMap(HashMap<String,String> deltaServiceVsParentServiceMap) {
        this.deltaServiceVsParentServiceMap = deltaServiceVsParentServiceMap;
    }

    public HashMap getServiceVsResTransMap() {
        return serviceVsResTransMap;
    }

    public void setServiceVsResTransMap(HashMap serviceVsResTransMap) {
        this.serviceVsResTransMap = serviceVsResTransMap;
    }

    public HashMap getServiceMetaData() {
        return serviceMetaData;
    }

    public void setServiceMetaData(HashMap serviceMetaData) {
        this.serviceMetaData = serviceMetaData;
    }

    public HashMap getServiceVsIsCommonIndexCheckMap() {
        return serviceVsIsCommonIndexCheckMap;
    }

    public void setServiceVsIsCommonIndexCheckMap(HashMap serviceVsIsCommonIndexCheckMap) {
        this.serviceVsIsCommonIndexCheckMap = serviceVsIsCommonIndexCheckMap;
    }

    public HashMap getServiceVsFailTblMap() {
        return serviceVsFailTblMap;
    }

    public void setServiceVsFailTblMap(HashMap serviceVsFailTblMap) {
        this.serviceVsFailTblMap = serviceVsFailTblMap;
    }

    public HashMap getServiceVsIndexHelperMap() {
        return serviceVsIndexHelperMap;
    }

    public void setServiceVsIndexHelperMap(HashMap serviceVsIndexHelperMap) {
        this.serviceVsIndexHelperMap = serviceVsIndexHelperMap;
    }

    public HashMap getServiceVsChgCollClassMap() {
        return serviceVsChgCollClassMap;
    }

    public void setServiceVsChgCollClassMap(HashMap serviceVsChgCollClassMap) {
        this.serviceVsChgCollClassMap = serviceVsChgCollClassMap;
    }

    public HashMap getServiceVsParserMap() {
        return serviceVsParserMap;
    }

    public void setServiceVsParserMap(HashMap serviceVsParserMap) {
        this.serviceVsParserMap = serviceVsParserMap;
    }

    public HashMap getServiceVsChgCollTblMap() {
        return serviceVsChgCollTblMap;
    }

    public void setServiceVsChgCollTblMap(HashMap serviceVsChgCollTblMap) {
        this.serviceVsChgCollTblMap = serviceVsChgCollTblMap;
    }

    public HashMap getServiceVsIdxOprsTblMap() {
        return serviceVsIdxOprsTblMap;
    }

    public void setServiceVsIdxOprsTblMap(HashMap serviceVsIdxOprsTblMap) {
        this.serviceVsIdxOprsTblMap = serviceVsIdxOprsTblMap;
    }

    public HashMap getServiceVsParserCollTblMap() {
        return serviceVsParserCollTblMap;
    }

    public void setServiceVsParserCollTblMap(HashMap serviceVsParserCollTblMap) {
        this.serviceVsParserCollTblMap = serviceVsParserCollTblMap;
    }

    public HashMap getIsIndexingEnabledMap() {
        return isIndexingEnabledMap;
    }

    public void setIsIndexingEnabledMap(HashMap isIndexingEnabledMap) {
        this.isIndexingEnabledMap = isIndexingEnabledMap;
    }

    public HashMap getServiceVsFailedRowsChgDataTblMap() {
        return serviceVsFailedRowsChgDataTblMap;
    }

    public void setServiceVsFailedRowsChgDataTblMap(HashMap serviceVsFailedRowsChgDataTblMap) {
        this.serviceVsFailedRowsChgDataTblMap = serviceVsFailedRowsChgDataTblMap;
    }

    /**
     * This getter and setServiceMultiGridEnabledMap read and write the same
     * serviceMultiGridEnabledMap field even though their names differ.
     */
    public HashMap getServicesMultipleGridEnableData() {
        return serviceMultiGridEnabledMap;
    }

    public void setServiceMultiGridEnabledMap(HashMap serviceMultiGridEnabledMap) {
        // Passing null here, as in any setter, leaves the field null, and later callers of the
        // getter receive null instead of an empty map.
        this.serviceMultiGridEnabledMap = serviceMultiGridEnabledMap;
    }
    
    
}
