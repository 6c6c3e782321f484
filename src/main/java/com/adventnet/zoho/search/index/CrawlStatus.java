/*
 * Collects the outcome of crawling one batch of changes: processed change maps and ids, stores
 * that were seen or failed, failed document ids and OCR messages to publish. The crawl engine
 * fills it while walking a batch and reads its public fields directly afterwards, so the lists and
 * sets are shared mutable state that the methods do not guard. Account and id sets are HashSets,
 * so repeated additions of the same store or id are stored once.
 */
package com.adventnet.zoho.search.index;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CrawlStatus {
    /**
     * Change maps that were crawled successfully; bulk changes add one map per element.
     */
    public ArrayList<HashMap> processedChangeList = new ArrayList<HashMap>();
    /**
     * Ids of changes to remove from the change collector; a bulk change adds a single id.
     */
    public ArrayList<Long> processedChangeIdList = new ArrayList<Long>();
    /**
     * Once a store is in this set, the engine skips its remaining changes in the batch.
     */
    public Set<String> failedAccounts = new HashSet<String>();
    /**
     * Holds every store visited, including failed ones, which the engine subtracts before
     * releasing locks.
     */
    public Set<String> processedAccounts = new HashSet<String>();
    public Set<String> failedPkIds = new HashSet<String>();

    public void addProcessedChange(HashMap valueMap) {
        processedChangeList.add(valueMap);
    }

    /**
     * Appends all the maps in the given list; an empty list leaves the list unchanged.
     */
    public void addProcessedChangeList(List<HashMap> bulkChangeValueList){
      processedChangeList.addAll(bulkChangeValueList); 
    }

    public ArrayList<HashMap> getProcessedChangeList() {
        return processedChangeList;
    }

    public boolean isFailedPk(String documentId) {
        return failedPkIds.contains(documentId);
    }
    
    public void addProcessedChangeId(Long changeId) {
        processedChangeIdList.add(changeId);
    }

    public void addFailedPkId(String pkId) {
        failedPkIds.add(pkId);
    }

    public void addFailedAccount(String storeName) {
        failedAccounts.add(storeName);
    }

    public void addProcessedAccount(String storeName) {
        processedAccounts.add(storeName);
    }
    
    public boolean isAccountFailed(String storeName) {
        return failedAccounts.contains(storeName);
    }

    /**
     * Clears only the change lists; the account sets, failed ids and OCR messages keep their
     * contents.
     */
    public void clearProcessedChanges() {
        processedChangeList.clear();
        processedChangeIdList.clear();
    }
    /**
     * Filled through addOCRMessage and read by the Kafka producer after a batch completes.
     */
    public ArrayList<OCRMessageObject> ocrMsgObjList = new ArrayList<OCRMessageObject>();
    /**
     * Builds one message from the given values and appends it; the maps are stored as references,
     * not copied.
     */
    public void addOCRMessage(String serviceName, String storeName, String docID, String moduleID, HashMap dataMap,HashMap<String, String> fileFieldvsExtensionMap){
        OCRMessageObject ocrMsgObj = new OCRMessageObject();
        ocrMsgObj.setStoreName(storeName);
        ocrMsgObj.setServiceName(serviceName);
        ocrMsgObj.setDocID(docID);
        ocrMsgObj.setModuleID(moduleID);
        ocrMsgObj.setDataMap(dataMap);
        ocrMsgObj.setFileFieldvsExtensionMap(fileFieldvsExtensionMap);
        ocrMsgObjList.add(ocrMsgObj);
    }
    public ArrayList<OCRMessageObject> getOCRMshObjList() {
        return ocrMsgObjList;
    }
    /**
     * Inner, non-static class, so each instance holds a reference to the CrawlStatus that created
     * it.
     */
    public class OCRMessageObject {
        private String serviceName;
        private String storeName;
 	private String moduleID;
  	private String docID;
  	private HashMap dataMap;
  	private HashMap<String, String> fileFieldvsExtensionMap;
        public String getServiceName() {
            return serviceName;
        }
        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }
        public String getStoreName() {
            return storeName;
        }
        public void setStoreName(String storeName) {
            this.storeName = storeName;
        }
        public String getModuleID() {
            return moduleID;
        }
        public void setModuleID(String moduleID) {
            this.moduleID = moduleID;
        }
        public String getDocID() {
            return docID;
        }
        public void setDocID(String docID) {
            this.docID = docID;
        }
        public HashMap getDataMap() {
            return dataMap;
        }
        public void setDataMap(HashMap dataMap) {
            this.dataMap = dataMap;
        }
        public HashMap<String, String> getFileFieldvsExtensionMap() {
            return fileFieldvsExtensionMap;
        }
        public void setFileFieldvsExtensionMap(HashMap<String, String> fileFieldvsExtensionMap) {
            this.fileFieldvsExtensionMap = fileFieldvsExtensionMap;
        }
        
        @Override
        public String toString() {
            return "OCRMessageObject{" + "serviceName=" + serviceName + ", storeName=" + storeName + ", moduleID=" + moduleID + ", docID=" + docID + ", dataMap=" + dataMap + ", fileFieldvsExtensionMap=" + fileFieldvsExtensionMap + '}';
        }
        
        
    }
    
}
