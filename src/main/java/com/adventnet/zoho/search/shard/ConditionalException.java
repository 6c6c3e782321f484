/*
 * Gathers messages from failed checks and reports them together. Each check returns the same
 * instance, so checks chain. throwIfAnyInvalid throws one IndexException whose message is the JSON
 * array of all collected messages, or does nothing if none failed.
 */
package com.adventnet.zoho.search.shard;

import com.adventnet.zoho.search.index.IndexException;

import org.json.JSONArray;

public class ConditionalException {
    private final JSONArray errorMessageList = new JSONArray();
    
    public static ConditionalException getInstance() {
        return new ConditionalException();
    }
    
    public ConditionalException checkAndThrowIfConditionFailed(boolean isFailed, String message) {
        if (isFailed) {
            errorMessageList.put(message);
        }
        
        return this;
    }
    
    public void throwIfAnyInvalid() throws IndexException {
        if (!errorMessageList.isEmpty()) {
            throw new IndexException(errorMessageList.toString());
        }
    }
}
