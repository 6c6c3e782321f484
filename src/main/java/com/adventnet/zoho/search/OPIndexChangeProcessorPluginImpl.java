/*
 * Implementation of IndexChangeProcessorPlugin that adds no behaviour. Every hook does nothing,
 * module ids are passed through unchanged, config lookup returns null, every feature check returns
 * false, and sentence methods return empty strings.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.plugin.IndexChangeProcessorPlugin;

import org.json.JSONArray;
import org.json.JSONObject;

public class OPIndexChangeProcessorPluginImpl implements IndexChangeProcessorPlugin {

    @Override
    public void preProcessCriteriaChangeObject(String serviceName, JSONObject changeObject, JSONObject processedChangeObject) {

    }

    @Override
    public void preIndexProcess(String serviceName, String storeName, JSONArray batchJSON) throws Exception {

    }

    @Override
    public String processPluginModuleId(String serviceName, String moduleId) {
        // This is an identity mapping, so the module id callers pass in is the one they get back.
        return moduleId;
    }

    @Override
    public JSONArray getConfigForServiceModule(String serviceName, String moduleId) {
        // No per-module config is supplied.
        return null;
    }

    @Override
    public boolean isIDSearchDisabledModule(String serviceName, String moduleId) {
        // Returning false here and in the next two checks leaves ID search, ENUM vector data
        // collection and ENUM data push unenabled for every service and module.
        return false;
    }

    @Override
    public boolean isENUMVectorDataCollectionEnabled(String serviceName, String storeName) {
        return false;
    }

    @Override
    public boolean isEnumPushDataServiceModule(String serviceName, String moduleID) {
        return false;
    }

    @Override
    public void postOfflineIndexProcess(String serviceName, String storeName, int chunkType, String moduleId) {

    }

    @Override
    public String getENUMSentenceSyntax(String service, String module, String field) {
        // An empty string is returned, not null, both here and in generateSentence;
        // setENUMSentenceSyntax stores nothing.
        return "";
    }

    @Override
    public void setENUMSentenceSyntax(String service, String module, String field, String syntax) {

    }

    @Override
    public String generateSentence(String service, String module, String field, String value) {
        return "";
    }
}
