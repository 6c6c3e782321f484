/*
 * Crawls one changed record of a file-system-backed service into the index. The store name is
 * validated first, and an invalid one is recorded as failure code 14. A row that already has
 * CHANGE_DATA is crawled once with its own change type. Otherwise the service's IndexHelper
 * converts the row, sets module 1 and change type 3 or 12, and the row may be crawled up to three
 * times: for a document change or delete, for a tag change, and as a copy into the public index
 * store. Every crawl goes through FSCrawlData, which records failures on crawlStatus and in the
 * error tables.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.zoho.search.bean.CrawlAndIndexBean;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

public class FSCrawlAndIndex extends DFSCrawlAndIndexBeanImpl implements CrawlAndIndexBean {

	private static final Logger LOGGER = Logger.getLogger(FSCrawlAndIndex.class.getName());

	@Override
	public CrawlStatus processAndCrawlData(String serviceName, HashMap valueMap, CrawlStatus crawlStatus, boolean isFileInvolvedService) throws Exception {

		String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
		// A missing entry becomes the text "null" through concatenation before being trimmed and
		// validated.
		String storeName = valueMap.get(storeNameKey) + "";
		storeName = storeName.trim();

		if (SearchGridUtil.isInValidStoreName(storeName)) {
			LOGGER.log(Level.SEVERE, "storeName not obtained for service {0}", new Object[]{serviceName});
			// The row is rewritten with store -1 and change type -1 before it is stored as a
			// failed row with code 14.
			valueMap.put(storeNameKey, Long.valueOf(-1L));
			valueMap.put("CHANGE_DATA_MODIFIED", 0);
			valueMap.put("CHANGE_TYPE", -1);
			IndexUtil.addToFailedRows(valueMap, "storeName not obtained for the user ", serviceName, null, 14, storeName, 1);
			addToUnknownErrorDetails(serviceName,storeName,valueMap,"storeName not obtained for the user "+storeName+" for service "+serviceName,"14",System.currentTimeMillis());
			crawlStatus.addFailedAccount(storeName);
			
			IndexUtil.addToLockedAccountDetailsTable(storeName,"14",System.currentTimeMillis(), serviceName, 0L, (byte) 1);
			return crawlStatus;
		}

		valueMap.put("STORE_NAME",storeName);
		// Rows already in the new format skip conversion and are crawled once with their own
		// CHANGE_TYPE.
		if (valueMap.containsKey("CHANGE_DATA")) {
			crawlStatus = FSCrawlData(serviceName, valueMap, crawlStatus, storeName, Integer.parseInt(valueMap.get("CHANGE_TYPE") + ""));
			return crawlStatus;
		}
		IndexHelper indexHelper = SearchGridUtil.getIndexHelper(serviceName);
		// A conversion failure is recorded under code 52 and returns without marking the account
		// failed.
		try {
			valueMap.put("CHANGE_DATA", indexHelper.getChangeData(valueMap));
		}catch (Exception e)
		{
			long errorTime = System.currentTimeMillis();
			String message = "Exception while converting to new flow ";
			LOGGER.log(Level.INFO, message, e);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			addToUnknownErrorDetails(serviceName,storeName,valueMap,sw.toString(),"52",errorTime);
			return crawlStatus;
		}
		valueMap.put("MODULE_ID",1);
		if (indexHelper.isDocDeleted(valueMap))
		{
			valueMap.put("CHANGE_TYPE",3);
		}
		else
		{
			valueMap.put("CHANGE_TYPE",12);
		}

		// Read back from the map, so the value is 3 for a deleted document and 12 for any other
		// document.
		int changeType=Integer.parseInt(""+valueMap.get("CHANGE_TYPE"));
		try
		{
			LOGGER.log(Level.INFO, "FS - Crawling  : serName {0}, strName {1} cType {2} pkID {3} mID {4}",new Object[]{serviceName,storeName,changeType,valueMap.getOrDefault(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId),-1),valueMap.getOrDefault("MODULE_ID",-1)});
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while logging - ", e);
		}
		// The checks below are independent, so one row can be crawled more than once. Each pass
		// may add CHUNK_OP_TYPE to the map shared with the next pass.
		if(indexHelper.isDocChange(valueMap) || indexHelper.isDocDeleted(valueMap))
		{
			crawlStatus = FSCrawlData(serviceName, valueMap, crawlStatus, storeName, changeType);
		}
		// For a tag change, the document's stored DFS block id and encryption flag are put into
		// the map first, but only when a block is found.
		if(indexHelper.isTagChange(valueMap))
		{
			String uniqueId = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId);
			String documentId = valueMap.get(uniqueId) + "";
			String moduleId=getModuleId(serviceName,valueMap);
			FileObject fileObject = getDFSBlockId(serviceName, storeName, documentId, true,moduleId);
			if (fileObject != null) {
				valueMap.put("DFS_BLOCK_ID", fileObject.getDfsBlockId());
				valueMap.put("IS_ENCRYPTED", fileObject.isEncrypted());
			}
			crawlStatus = FSCrawlData(serviceName, valueMap, crawlStatus, storeName, changeType);
		}
		// The public crawl works on a copy whose STORE_NAME is the public store, so valueMap keeps
		// the user's store. The storeName argument stays the user's store, so failures are still
		// recorded against it.
		if (indexHelper.isPublicDoc(valueMap)) {
			HashMap hashMap = new HashMap(valueMap);
			String uniqueId = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId);
			String documentId = hashMap.get(uniqueId) + "";
			String moduleId=getModuleId(serviceName,valueMap);
			FileObject fileObject = getDFSBlockId(serviceName, storeName, documentId, true,moduleId);
			if (fileObject != null) {
				hashMap.put("DFS_BLOCK_ID", fileObject.getDfsBlockId());
				hashMap.put("IS_ENCRYPTED", fileObject.isEncrypted());
			}
			hashMap.put("STORE_NAME",SearchGridUtil.getPublicIndexStore(serviceName));
			crawlStatus = FSCrawlData(serviceName, hashMap, crawlStatus, storeName, changeType);
		}
		return crawlStatus;
	}

	/**
	 * Never rethrows what crawlData throws. A JSONException is recorded as code 80 and any other
	 * exception as code 90. Both cases mark the account failed and add it to the locked account
	 * table. The JSONException catch has to come before the general one.
	 */
	private CrawlStatus FSCrawlData(String serviceName, HashMap valueMap, CrawlStatus crawlStatus, String storeName, int changeType) throws Exception {
		try {
			crawlStatus = crawlData(serviceName, valueMap, crawlStatus, storeName, changeType);
		} catch (JSONException e) {
			long errorTime = System.currentTimeMillis();
			LOGGER.log(Level.SEVERE, " JSONException happened . ", e);
			crawlStatus.addFailedAccount(storeName);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			IndexUtil.addToLockedAccountDetailsTable(storeName, "80", System.currentTimeMillis(), serviceName, 0L, (byte) 1);
			addToUnknownErrorDetails(serviceName,storeName,valueMap,sw.toString(),"80",errorTime);
		} catch (Exception e) {
			long errorTime = System.currentTimeMillis();
			String message = "Exception handling the changes : " + e.getMessage();
			String errorCodeString = "90";
			LOGGER.log(Level.SEVERE, message, e);
			
			crawlStatus.addFailedAccount(storeName);
			IndexUtil.addToLockedAccountDetailsTable(storeName, errorCodeString, System.currentTimeMillis(), serviceName, 0L, (byte) 1);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			addToUnknownErrorDetails(serviceName,storeName,valueMap,sw.toString(),errorCodeString,errorTime);
		} finally {
			LOGGER.log(Level.FINEST, "Inside FINALLY");
			// CHUNK_OP_TYPE is added only while the account has no failure, including failures
			// from an earlier pass on the same crawlStatus. For example, a change type of 12 that
			// succeeds gets the op type IndexUtil maps 12 to.
			if ((storeName != null) && (!crawlStatus.isAccountFailed(storeName)))
			{
				// bulk add (10) and bulk delete (20) carry no chunk operation
				if ((changeType != 10) && (changeType != 20)) {
					SearchDFSConstants.CHUNK_OP_TYPE chunkOpType = IndexUtil.getChunkOpTypeForChangeType(changeType);
					valueMap.put("CHUNK_OP_TYPE", chunkOpType.toString());
				}
			}
		}
		return crawlStatus;
	}
}
