/*
 * Supplies synonym entries for the base expansion. On first use it builds a
 * SynonymSearchRequestObject for the scope, sets the term set as its tokens, asks
 * SynonymSearchUtil for synonyms under the service name and caches the answer. An empty term set
 * returns null without making a request.
 */
package com.adventnet.zoho.search.jsonquery.findability;

import com.adventnet.zoho.search.synonym.SynonymSearchRequestObject;
import com.adventnet.zoho.search.synonym.SynonymSearchUtil;
import com.adventnet.zoho.search.util.ScopeInfo;

import java.util.Set;

import org.json.JSONObject;

public class SynonymJSONProcessor
extends FindabilityJSONProcessor {
    private String serviceName;
    private ScopeInfo scopeInfo;
    private Set<String> synonymTerms;
    /**
     * A null answer from the lookup is not remembered, so the request is repeated on the next
     * call.
     */
    private JSONObject synonymRelatedTerms = null;

    public SynonymJSONProcessor(String serviceName, ScopeInfo scopeInfo, Set<String> synonymTerms) {
        this.serviceName = serviceName;
        this.scopeInfo = scopeInfo;
        this.synonymTerms = synonymTerms;
    }

    @Override
    public JSONObject getRelatedTermObj() {
        if (this.synonymRelatedTerms != null) {
            return this.synonymRelatedTerms;
        }
        if (this.synonymTerms.size() == 0) {
            return null;
        }
        SynonymSearchRequestObject synonymSearchRequestObject = new SynonymSearchRequestObject(this.scopeInfo);
        synonymSearchRequestObject.setSynonymTokens(this.synonymTerms.toArray(new String[0]));
        this.synonymRelatedTerms = SynonymSearchUtil.getSynonyms(this.serviceName, synonymSearchRequestObject);
        return this.synonymRelatedTerms;
    }
}
