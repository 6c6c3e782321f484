/*
 * Pairs a query string with the name of the table its output goes to; toString shows both for
 * logging.
 */
package com.adventnet.zoho.search.analytics;

public class QueryObject {
    public String query;
    public String outputTableName;

    public QueryObject(String query, String outputTableName) {
        this.query = query;
        this.outputTableName = outputTableName;
    }

    @Override
    public String toString() {
        return "Query == "+this.query + " Output Table Name ===  "+this.outputTableName;
    }
}
