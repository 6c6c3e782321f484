/*
 * Sends a duplicate-record handling request for one store, or for each store named in a file, to
 * every location of every DFS chunk of that store. When duplicates are to be removed, it first
 * locks the account. For the "crm" service the lock is two calls to the queue server's Admin
 * endpoint; for other services it is a row inserted through IndexOperationLock under a scope taken
 * from an IndexBean. The lock is released in a finally block once sending ends. The isDR flag,
 * fixed at construction, selects the DR variants of the bean, queue server URL, lock tables and
 * client type.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.util.CommonUtils;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.SyncFieldConfigToRedisAndDFS;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DuplicateRecordsHandler {
	private static final Logger LOGGER = Logger.getLogger(DuplicateRecordsHandler.class.getName());
	/**
	 * Chooses, for the life of the handler, between the DR and the regular lookups for beans,
	 * queue server, lock tables and client type.
	 */
	private boolean isDR=false;


	public DuplicateRecordsHandler(boolean isDR) {
		this.isDR=isDR;
	}

	/**
	 * Stores are handled one after another. An IOException while reading the file stops the run
	 * and is logged. handleDuplicateRecords catches its own exceptions, so one store failing does
	 * not stop the next.
	 */
	public void handleDuplicateRecordsFromFile(String serviceName,String query, String fileName, ArrayList fieldListForLog, boolean removeDuplicate) {
		ArrayList<String> storeNames=null;
		try
		{
			storeNames= CommonUtils.readListFromFile(fileName);
			for(String storeName:storeNames)
			{
				handleDuplicateRecords(serviceName, storeName,query, fieldListForLog, removeDuplicate);
			}
		}
		catch (IOException e)
		{
			LOGGER.log(Level.SEVERE,"Exception while handleDuplicateRecordsFromFile for fileName "+fileName+" , serviceName "+serviceName ,e);
		}
	}

	public void handleDuplicateRecords(String serviceName, String storeName, String query, ArrayList fieldListForLog, boolean removeDuplicate)
	{
		try
		{
			// Built once and serialized for every request, so every chunk location gets the same
			// payload of store identity, unique-id key, query, log fields and per-field analyzer
			// and similarity settings.
			JSONObject metaObject=new JSONObject();
			metaObject.put("serviceName",serviceName);
			metaObject.put("storeName",storeName);
			metaObject.put("ldIdKey",getUniqueLuceneIdKey(serviceName));
			metaObject.put("removeDuplicate",removeDuplicate);
			metaObject.put("query",query);
			metaObject.put("fields",new JSONArray(fieldListForLog));
			metaObject.put("a",FieldUtil.getAnalyzerPerFieldData(serviceName,storeName));
			metaObject.put("cu_a_c",FieldUtil.getCustomAnalyzerData(serviceName,storeName));
			metaObject.put("sim",FieldUtil.getIndexSimilarityPerFieldData(serviceName,storeName));
			metaObject.put("DFSFieldCacheLevel",SyncFieldConfigToRedisAndDFS.getDFSFieldConfigCacheLevel());
			List<BlockInfo> fileInfoList= DFSUtil.getChunkList(getClientType(),storeName,serviceName);
			Class[] parameterTypes = {String.class};
			// The key is derived from the remote method name and a single String parameter, which
			// matches the JSON text sent as the payload.
			int methodKey=SearchGridUtil.getMethodKey("handleDuplicateRecords",parameterTypes);
			// Defaults to true, so a run that only reports duplicates sends its requests without
			// taking any lock.
			boolean locked=true;
			if(removeDuplicate) {
				locked = getLock(serviceName, storeName);
			}
			try {
			if(locked) {
				LOGGER.log(Level.INFO,"Going to handle duplicate records for storeName "+storeName+" , serviceName "+serviceName+" with removeDuplicate "+removeDuplicate);
				for (BlockInfo fileInfo : fileInfoList) {
					String[] locations = fileInfo.getLocations();
					for (String location : locations) {
						DFSUtil.requestSender(location, fileInfo, 1, SearchGridUtil.getIndexHandlerClassName(getClientType(), serviceName, storeName), methodKey, metaObject.toString(), getClientType());
					}
				}
			}
			} finally {
			// Unlocks when the lock was taken. For crm it also unlocks when getLock returned
			// false, because that path can fail after stopOfflineQueue already succeeded. For
			// example, if moveAccountToOffline throws, the queue is still restarted here.
			if(removeDuplicate && (locked || serviceName.equalsIgnoreCase("crm")))
			{
				removeLock(serviceName,storeName);
			}
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception while handle duplicate records for storeName "+storeName+" , serviceName "+serviceName ,e);
		}
	}

	// 3 for the DR setup, 2 otherwise
	private int getClientType()
	{
		if(isDR)
			return 3;
		else
			return 2;
	}

	/**
	 * crm always uses the fixed key "SEID". Other services read the key from their index helper
	 * config, and a failure there propagates to the caller's catch.
	 */
	private String getUniqueLuceneIdKey(String serviceName) throws Exception
	{
		if(serviceName.equalsIgnoreCase("crm"))
		{
			return "SEID";
		}
		else
		{
			return IndexConfigManager.getIndexHelperConfig(serviceName,SearchGridConstants.uniqueKeyInIndex);
		}
	}
	/**
	 * Any exception yields false, which makes the caller skip sending. For crm the result is true
	 * only after both queue server calls return. For other services it is whatever insertLock
	 * reports.
	 */
	private boolean getLock(String serviceName,String storeName)
	{
		try
		{
			boolean locked;
			if(serviceName.equalsIgnoreCase("crm"))
			{
				callUrl("stopOfflineQueue",storeName);
				callUrl("moveAccountToOffline",storeName);
				LOGGER.log(Level.INFO,"locking account crm {0}",storeName);
				locked = true;
			}
			else
			{

				IndexBean indexBeanForGetScope = isDR ? (IndexBean) BeanUtil.lookup("DRIndexBean", "searchdb") : (IndexBean) BeanUtil.lookup("IndexBean", "searchdb");
				String scopeName = indexBeanForGetScope.getScopeForLock(serviceName, storeName);
				locked=IndexOperationLock.insertLock(serviceName,scopeName,getTableName(serviceName),getRedisTableName(serviceName,scopeName),storeName,-1);
				LOGGER.log(Level.INFO,"locking account {0} , {1}",new Object[]{serviceName,storeName});
			}
			return locked;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception while getLock in handle duplicate records for storeName "+storeName+" , serviceName "+serviceName ,e);
			return false;
		}
	}
	/**
	 * Undoes getLock in reverse order: the crm account leaves offline mode before its queue
	 * restarts. Errors are logged and swallowed, so a failed unlock never reaches the caller.
	 */
	private void removeLock(String serviceName,String storeName)
	{
		try
		{
			if(serviceName.equalsIgnoreCase("crm"))
			{
				callUrl("removeAccountInOffline",storeName);
				callUrl("startOfflineQueue",storeName);
				LOGGER.log(Level.INFO,"unlocking account crm {0}",storeName);
			}
			else
			{

				IndexBean indexBeanForGetScope = isDR ? (IndexBean) BeanUtil.lookup("DRIndexBean", "searchdb") : (IndexBean) BeanUtil.lookup("IndexBean", "searchdb");
				String scopeName = indexBeanForGetScope.getScopeForLock(serviceName, storeName);
				IndexOperationLock.removeLock(serviceName,getTableName(serviceName),getRedisTableName(serviceName,scopeName),storeName);
				LOGGER.log(Level.INFO,"unlocking account {0} , {1}",new Object[]{serviceName,storeName});
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception while removelock in handle duplicate records for storeName "+storeName+" , serviceName "+serviceName ,e);
		}
	}
	private void callUrl(String opr,String val) throws IOException
	{
		String queueServerIp;
		queueServerIp = isDR ? SearchGridUtil.getSearchSystemProperty("QUEUESERVER_URL_DR") : SearchGridUtil.getSearchSystemProperty("QUEUESERVER_URL");
		// The value is URL-encoded as UTF-8; for example, opr "stopOfflineQueue" with value "a b"
		// gives "/Admin?opr=stopOfflineQueue&value=a+b".
		String urlString= queueServerIp+"/Admin?opr="+opr+"&value="+URLEncoder.encode(String.valueOf(val), "UTF-8");
		URL u=new URL(urlString);
		URLConnection conn=u.openConnection();
		conn.setReadTimeout(5000);
		conn.setConnectTimeout(5000);

		// The stream is opened only to send the request and wait for the reply. The body is
		// discarded, and connect and read each time out after 5000 ms with an exception.
		InputStream inp=conn.getInputStream();
		inp.close();

	}

	private String getTableName(String serviceName)
	{
		return isDR ? SearchGridUtil.getDRIndexLockTableName(serviceName):SearchGridUtil.getIndexOperationsLockTableName(serviceName);
	}

	private String getRedisTableName(String serviceName,String scopeName) throws Exception
	{
		return isDR ? SearchGridUtil.getDRIndexRedisLockTableName(serviceName,scopeName):SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName,scopeName);
	}

}
