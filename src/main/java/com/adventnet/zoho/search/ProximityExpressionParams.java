/*
 * Holds a proximity expression string together with a JSON array of proximity sort fields, both
 * set only in the constructor. The getter returns the stored array itself, so a change made
 * through it is seen by every holder of the reference.
 */
package com.adventnet.zoho.search;

import org.json.JSONArray;

public class ProximityExpressionParams {
    private String proximityExpr;
    private JSONArray proximitySortFields;

    public ProximityExpressionParams(String proximityExpr, JSONArray proximitySortFields) {
        this.proximityExpr = proximityExpr;
        this.proximitySortFields = proximitySortFields;
    }

    public String getProximityExpr() {
        return proximityExpr;
    }

    public JSONArray getProximitySortFields() {
        return proximitySortFields;
    }
}
