/*
 * Wraps per-scope account lookups as Callable tasks, so a caller can run one per scope in parallel
 * and merge the lists. Each task holds its arguments in fields set by the constructor. In call, it
 * looks up a bean in the given scope and copies that bean's results into a new list. The indexing
 * task uses the IndexBean named by beanType, while the crawling task always looks up
 * AdminMgmtBean. Exceptions are logged and swallowed, so a failing scope returns an empty list
 * instead of making the task's future fail.
 */
package com.adventnet.zoho.search.admin;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.AdminMgmtBean;
import com.adventnet.zoho.search.bean.IndexBean;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AdminPageParallelOperationCallsHandler {
	
	private static final Logger LOGGER = Logger.getLogger(AdminPageParallelOperationCallsHandler.class.getName());
	
	public static class GetIndexingChangeCountFromSpecificScope implements Callable<ArrayList<JSONObject>>
	{
		String serviceName;
		int accountsLimit;
		int changesLimit;
		String scopeName;
		String beanType;
		
		public GetIndexingChangeCountFromSpecificScope(String serviceName,int accountsLimit,int changesLimit,String scopeName,String beanType) {
			this.serviceName = serviceName;
			this.accountsLimit = accountsLimit;
			this.changesLimit = changesLimit;
			this.scopeName = scopeName;
			this.beanType = beanType;
		}

		@Override
		public ArrayList<JSONObject> call() throws Exception {
			// The private helper takes scopeName first, unlike the constructor, so keep the
			// argument order in step when changing either one.
			return getTopLoadedAccountsForIndexing(scopeName,serviceName,accountsLimit,changesLimit,beanType);
		}
		
	}	
	
	//As static Nested class
	public static class GetCrawlingChangeCountFromSpecificScope implements Callable<ArrayList<JSONObject>>
	{
		String serviceName;
		String storeNameValueToSearch;
		int limitForService;
		int noOfAccounts;
		String scopeName;
		String beanType;
		String storeNameKey;
		
		/**
		 * Unlike the indexing task, the bean type is fixed here and storeNameKey comes in as the
		 * fifth argument.
		 */
		public GetCrawlingChangeCountFromSpecificScope(String serviceName,String storeNameValueToSearch,int limitForService,int noOfAccounts,String storeNameKey,String scopeName) {
			this.serviceName = serviceName;
			this.storeNameValueToSearch = storeNameValueToSearch;
			this.limitForService = limitForService;
			this.scopeName = scopeName;
			this.beanType = "AdminMgmtBean";
			this.noOfAccounts = noOfAccounts;
			this.storeNameKey=storeNameKey;
		}

		@Override
		public ArrayList<JSONObject> call() throws Exception 
		{
			return getTopLoadedAccountsForCrawling(serviceName,storeNameValueToSearch,limitForService,noOfAccounts,storeNameKey,scopeName);
		}
		
	}
	
	private static ArrayList<JSONObject> getTopLoadedAccountsForIndexing(String scopeName,String serviceName,int accountsLimit,int changesLimit,String beanType) throws Exception
	{
		ArrayList<JSONObject> accountsCollected = new ArrayList<JSONObject>();
		try {
			IndexBean indexBean = (IndexBean) BeanUtil.lookup(beanType,scopeName);
			accountsCollected.addAll(indexBean.getTopLoadedAccounts(serviceName,accountsLimit,changesLimit));
		}
		catch(Exception ex) {
			// A lookup or query failure is only logged with the service and scope, and the list
			// returned stays empty because addAll never ran.
			String logMsg = "Exception occurred in AdminPageParallelOperationCallsHandler while getting data from getTopLoadedAccounts for serviceName "+serviceName+", scopeName "+scopeName+"  :::  "+ex;
			LOGGER.log(Level.SEVERE,logMsg);
		}
		return accountsCollected;
	}
	
	private static ArrayList<JSONObject> getTopLoadedAccountsForCrawling(String serviceName,String storenameValueToSearch,int limitForService,int noOfAccounts,String storeNameKey,String scopeName) throws Exception
	{
		ArrayList<JSONObject> accountsCollected = new ArrayList<JSONObject>();
		try {
			AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean",scopeName);
			accountsCollected.addAll(adminMgmtBean.getAccountDetailsFromChangeCollector(serviceName,storenameValueToSearch,limitForService,noOfAccounts,storeNameKey));
		}
		catch(Exception ex) {
			// The same handling applies here: the failure is logged and an empty list comes back
			// to the caller.
			String logMsg = "Exception occurred in AdminPageParallelOperationCallsHandler while getting data from getAccountDetailsFromChangeCollector for serviceName "+serviceName+", scopeName "+scopeName+"  :::  "+ex;
			LOGGER.log(Level.SEVERE,logMsg);
		}
		return accountsCollected;
	}
}
