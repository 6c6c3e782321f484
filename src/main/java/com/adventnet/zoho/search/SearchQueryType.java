/*
 * Three constants, one per query text syntax a search accepts.
 */
package com.adventnet.zoho.search;

/**
 * Language of the query text a SearchQueryObject carries.
 */
public enum SearchQueryType {
    LUCENE_QUERY, XML_QUERY, JSON_QUERY
}
