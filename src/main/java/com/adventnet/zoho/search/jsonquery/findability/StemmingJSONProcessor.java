/*
 * Supplies stemming entries for the base expansion. On first use it asks StemmingSearchUtil for
 * the data of the given terms and caches the result. An empty term set returns null, which the
 * base class logs and treats as no expansion.
 */
package com.adventnet.zoho.search.jsonquery.findability;

import com.adventnet.zoho.search.jsonquery.findability.util.StemmingSearchUtil;

import java.util.Set;

import org.json.JSONObject;

public class StemmingJSONProcessor
extends FindabilityJSONProcessor {
    private Set<String> stemmingTerms;
    private JSONObject stemmingRelatedTermObj = null;

    public StemmingJSONProcessor(Set<String> stemmingTerms) {
        this.stemmingTerms = stemmingTerms;
    }

    @Override
    public JSONObject getRelatedTermObj() {
        if (this.stemmingRelatedTermObj != null) {
            return this.stemmingRelatedTermObj;
        }
        if (this.stemmingTerms.size() == 0) {
            return null;
        }
        this.stemmingRelatedTermObj = StemmingSearchUtil.getStemmingData(this.stemmingTerms.toArray(new String[0]));
        return this.stemmingRelatedTermObj;
    }
}
