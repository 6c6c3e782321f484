/*
 * Carries the inputs of one synonym lookup to SynonymSearchUtil.getSynonyms: the scope, the tokens
 * to expand, optional prebuilt synonym data, and three flags choosing which dictionary levels to
 * query.
 */
package com.adventnet.zoho.search.synonym;

import com.adventnet.zoho.search.util.ScopeInfo;

import org.json.JSONObject;

public class SynonymSearchRequestObject
{
	private ScopeInfo scopeInfo;
    private String[] synonymTokens = null;
    /**
     * When non-empty, getSynonyms returns it unchanged and skips every dictionary lookup.
     */
    private JSONObject synonymData = null;
    /**
     * With all three flags false, every level the service is configured for is queried; setting
     * any one restricts the lookup to the flagged levels.
     */
    private boolean isGlobalSynonym = false;
    private boolean isServiceSynonym = false;
    private boolean isAccountSynonym = false;

    public SynonymSearchRequestObject(ScopeInfo scopeInfo)
    {
		this.scopeInfo = scopeInfo;
    }

    public void setSynonymTokens(String... synonymTokens)
    {
        this.synonymTokens = synonymTokens;
    }

    public String[] getSynonymTokens() {
        return synonymTokens;
    }
    
    public void setSynonymData(JSONObject synonymData) {
        this.synonymData = synonymData;
    }
    
    public JSONObject getSynonymData() {
        return this.synonymData;
    }

    public void setGlobalSynonym(boolean globalSynonym) {
        isGlobalSynonym = globalSynonym;
    }

    public boolean isGlobalSynonym()
    {
        return isGlobalSynonym;
    }

    public void setAccountSynonym(boolean accountSynonym)
    {
        isAccountSynonym = accountSynonym;
    }

    public boolean isAccountSynonym()
    {
        return isAccountSynonym;
    }
    
    public void setServiceSynonym(boolean serviceSynonym)
    {
        this.isServiceSynonym = serviceSynonym;
    }
    
    public boolean isServiceSynonym()
    {
    	return this.isServiceSynonym;
    }
    
    public ScopeInfo getScopeInfo() {
    	return this.scopeInfo;
    }
}
