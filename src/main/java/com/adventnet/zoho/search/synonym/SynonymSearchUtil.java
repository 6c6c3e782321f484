/*
 * Resolves synonyms for a request's tokens into the JSON form of SynonymData. It returns null when
 * synonyms are disabled for the service, and returns the request's prebuilt data unchanged when
 * that is non-empty. Otherwise it fills one SynonymData from global, service and account sources
 * in that order, each gated by the service's configured synonym type and the request flags.
 * Because SynonymData.add merges or replaces entries whose spans overlap for the same term, a
 * later source can alter what an earlier one added.
 */
package com.adventnet.zoho.search.synonym;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.querybuilder.GlobalDictionary;
import com.adventnet.zoho.search.synonym.service.ServiceDictionaryUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.ScopeInfo;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SynonymSearchUtil 
{

    private static final Logger LOGGER = Logger.getLogger(SynonymSearchUtil.class.getName());
    
    public static JSONObject getSynonyms(String serviceName, SynonymSearchRequestObject synonymSQO)
    {
	    ScopeInfo scopeInfo = synonymSQO.getScopeInfo();
        if (!SearchGridUtil.isSynonymEnabled(serviceName)) {
            LOGGER.log(Level.FINER, "Synonym is not enabled. ServiceName: {0}", serviceName);
            return null;
        }
		JSONObject finalJSON;

		if (synonymSQO.getSynonymData() != null && synonymSQO.getSynonymData().length() > 0)
		{
            finalJSON = synonymSQO.getSynonymData();
        } else {
            SynonymData synonymDFSData = new SynonymData();
            String[] terms = synonymSQO.getSynonymTokens();
            ServiceSynonymType synonymType = IndexConfigManager.getSynonymType(serviceName);
            // No level flag set means every configured level runs; any set flag limits the lookup
            // to the flagged levels. Example: with global and account configured and only the
            // account flag set, the global block is skipped and the account block runs.
            boolean isRunTimeSynonymConfig = false;
            if (synonymSQO.isGlobalSynonym() || synonymSQO.isServiceSynonym() || synonymSQO.isAccountSynonym()) {
                isRunTimeSynonymConfig = true;
            }
            if (ServiceSynonymType.isGlobalLevelSynonym(synonymType) && (synonymSQO.isGlobalSynonym() || !isRunTimeSynonymConfig)) {
                // An unloaded dictionary is logged and skipped instead of failing the whole
                // lookup.
                if (!GlobalDictionary.getInstance().isDataLoadSuccessful()) {
                    LOGGER.log(Level.INFO, "Global synonym not loaded");
                } else {
                    CommonSynonymSearchUtil.loadDataFromTrie(GlobalDictionary.getInstance(), terms, synonymDFSData);
                }
            }
            if (ServiceSynonymType.isServiceLevelSynonym(synonymType) && (synonymSQO.isServiceSynonym() || !isRunTimeSynonymConfig)) {
                DictionaryObject dictionary = ServiceDictionaryUtil.getDictionary(serviceName);
                if (dictionary == null || !dictionary.isDataLoadSuccessful()) {
                    LOGGER.log(Level.INFO, "Service synonym not loaded: ServiceName {0}", serviceName);
                } else {
                    CommonSynonymSearchUtil.loadDataFromTrie(dictionary, terms, synonymDFSData);
                }
            }
            if (ServiceSynonymType.isAccountLevelSynonym(synonymType) && (synonymSQO.isAccountSynonym() || !isRunTimeSynonymConfig)) {
                // Failures in the account lookup are logged and swallowed, so the result still
                // holds whatever the global and service levels added.
                try {
                    AccountSynonymBean synonymBean = getAccountSynonymBean(serviceName, scopeInfo.getStoreName());
                    synonymBean.populateInternalSynonymData(scopeInfo, terms, synonymDFSData);
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "Exception while getting synonym tokens. Service: {0} , StoreName: {1}, Terms: {2} ", new Object[]{serviceName, scopeInfo.getStoreName(), Arrays.toString(terms)});
                    LOGGER.log(Level.SEVERE, "Exception while getting synonym tokens ", ex);
                }
            }
            // Terms left with no synonyms, including those whose only synonyms equal the matching
            // term ignoring case, are omitted from the JSON.
            finalJSON = synonymDFSData.toJSON();
        }
        return finalJSON;
	}
    
    private static AccountSynonymBean getAccountSynonymBean(String serviceName, String storeName) throws Exception
    {
        if(IndexConfigManager.isConnector(serviceName))
        {
            // connectors use a bean named after the service
            return (AccountSynonymBean) BeanUtil.lookup(serviceName + "AccountSynonymBean",storeName);
        }
        return (AccountSynonymBean) BeanUtil.lookup("AccountSynonymBean", storeName);
    }
}
