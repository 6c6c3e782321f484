/*
 * Holds one service's offline re-index progress as per-stage account counts and a parsed-record
 * count, and serializes them into a JSONObject. Counts are kept and emitted as strings, and each
 * starts at "0" until a setter replaces it.
 */
package com.adventnet.zoho.search.mgmt;

import com.adventnet.zoho.search.util.SearchGridConstants;

import org.json.JSONObject;

/**
 *
 * This class has the counts of each service
 * that are being processed in offline re-indexing process
 *
 */
public class OfflineReindexDataObject {
   private String serviceName;
   private String startChangeReceivedAccCount;
   private String endChangeReceivedAccCount;
   private String parsingAccCount;
   private String parsingRecordsCount;
   private String indexingAccCount;
   private String drIndexingAccCount;
   private String failedAccCount;
   
   public OfflineReindexDataObject(String serviceName){
      this.serviceName = serviceName;
      this.startChangeReceivedAccCount = "0";
      this.endChangeReceivedAccCount = "0";
      this.parsingAccCount = "0";
      this.parsingRecordsCount = "0";
      this.indexingAccCount = "0";
      this.drIndexingAccCount = "0";
      this.failedAccCount = "0";
   }
   
   /**
    * The state is mapped to one counter field through the SearchGridConstants stage values. A
    * state that matches none of them is silently ignored.
    */
   public void setProcessingStateCount(int state, String count){
      if(state == SearchGridConstants.START_CHANGE_RECEIVED){
         this.startChangeReceivedAccCount = count;
      }
      else if(state == SearchGridConstants.END_CHANGE_RECEIVED){
         this.endChangeReceivedAccCount = count;
      }
      else if(state == SearchGridConstants.PARSING_STAGE_START || state == SearchGridConstants.PARSING_NOT_INVOLVED){
         this.parsingAccCount = count;
      }
      else if(state == SearchGridConstants.OFFLINE_INDEXING_STAGE){
         this.indexingAccCount = count;
      }
      else if(state == SearchGridConstants.OFFLINE_INDEX_DR_STAGE){
         this.drIndexingAccCount = count;
      }
   }
   
   public void setParsingRecordsCount(String parsingRecordsCount){
      this.parsingRecordsCount = parsingRecordsCount;
   }
   
   public void setFailedAccCount(String failedAccCount){
      this.failedAccCount = failedAccCount;
   }
   
   /**
    * A new JSONObject is built on each call with the service name and all seven counts under fixed
    * keys, so later setter calls do not change objects already returned.
    */
   public JSONObject getOfflineReindexData(){
      JSONObject offlineReindexData = new JSONObject();
      offlineReindexData.put("serviceName", this.serviceName);
      offlineReindexData.put("startChangeReceivedAccCount", this.startChangeReceivedAccCount);
      offlineReindexData.put("endChangeReceivedAccCount", this.endChangeReceivedAccCount);
      offlineReindexData.put("parsingAccCount", this.parsingAccCount);
      offlineReindexData.put("parsingRecordsCount", this.parsingRecordsCount);
      offlineReindexData.put("indexingAccCount", this.indexingAccCount);
      offlineReindexData.put("drIndexingAccCount", this.drIndexingAccCount);
      offlineReindexData.put("failedAccCount", this.failedAccCount);
      return offlineReindexData;
   }
}
