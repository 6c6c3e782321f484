/*
 * Presents two JSONObjects as one read-only view in which module field entries override common
 * entries with the same key. has, optJSONObject and get try moduleFieldsJSON first and fall back
 * to commonFieldsJSON, and keySet returns a fresh union of both key sets.
 */
package com.adventnet.zoho.search.util;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class FieldDetailsJSON {
    private final JSONObject moduleFieldsJSON;
    private final JSONObject commonFieldsJSON;

    public FieldDetailsJSON(JSONObject moduleFieldsJSON, JSONObject commonFieldsJSON) {
        this.moduleFieldsJSON =moduleFieldsJSON;
        this.commonFieldsJSON=commonFieldsJSON;
    }

    // Delegate 'has' to the internal JSONObjects
    public boolean has(String key) {
        return moduleFieldsJSON.has(key) || commonFieldsJSON.has(key);
    }

    public JSONObject optJSONObject(String key) {
        // Tests has rather than the opt result, so a module key holding a non-object value returns
        // null instead of falling back to the common entry.
        if (moduleFieldsJSON.has(key)) {
            return moduleFieldsJSON.optJSONObject(key);
        }
        return commonFieldsJSON.optJSONObject(key);
    }

    public Object get(String key) {
        if (moduleFieldsJSON.has(key)) {
            return moduleFieldsJSON.get(key);
        }
        // A key absent from both objects makes JSONObject.get throw JSONException.
        return commonFieldsJSON.get(key);
    }

    // Allow iteration over keys (union of both objects)
    public Set<String> keySet() {
        Set<String> keys = new HashSet<>(moduleFieldsJSON.keySet());
        keys.addAll(commonFieldsJSON.keySet());
        // A new HashSet is built on each call, so changing it does not touch either JSONObject; a
        // key present in both objects appears once.
        return keys;
    }

    @Override
    public String toString() {
        // Common first, then module, separated by a space; the result is two JSON texts rather
        // than a single JSON document.
        return commonFieldsJSON.toString()+" "+moduleFieldsJSON.toString();
    }
}
