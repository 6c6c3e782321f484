/*
 * Declares hooks keyed by module and service id strings. They cover a throwing pre-index step over
 * a JSONArray and a criteria step that receives two JSONObjects and returns nothing. They also
 * cover boolean per-module switches, a post-offline step carrying an int mode and an extra string,
 * and a get, set and generate trio for sentence strings.
 */
package com.adventnet.zoho.search.plugin;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IndexChangeProcessorPlugin {
    
       void preIndexProcess(String mid,String sid,JSONArray json) throws Exception;
       void preProcessCriteriaChangeObject(String mid,JSONObject crtJson,JSONObject fieldVal);
       String processPluginModuleId(String mid,String sid);
       JSONArray getConfigForServiceModule(String mid, String sid);
       boolean isIDSearchDisabledModule(String mid, String sid);
       boolean isENUMVectorDataCollectionEnabled(String mid, String sid);
       boolean isEnumPushDataServiceModule(String mid, String sid);
       void postOfflineIndexProcess(String mid, String sid, int mode, String extra);
       String getENUMSentenceSyntax(String service,String module,String id) throws Exception;
       void setENUMSentenceSyntax(String service,String module,String id, String sentence) throws Exception;
       String generateSentence(String service,String module,String id, String sentence) throws Exception;
       
       
}
