/*
 * Holds fixed string keys for query parameters and options, such as module, field, filter, sort
 * and score-merge settings. Code that reads and code that writes a parameter must use the same
 * constant, so changing a value changes the key on both sides.
 */
package com.adventnet.zoho.search.lucene;

public class QueryHelperConstants {
    public static final String SERVICE_MODULE_NAME = "service_module_name";
    public static final String FIELD_NAME = "field_name";
    public static final String FIELD_VALUE = "field_value";
    public static final String VALUE_ID = "value_id";
    public static final String SERVICE_STORE_NAME = "service_store_name";
    /**
     * Unlike the other keys, this value does not spell out its constant's name, so look it up by
     * the constant, not by the text.
     */
    public static final String MATCH_QUERY = "_zs_match_qry";
    public static final String VECTORPARAMS = "vectorparams";
    public static final String FILTER_QUERY = "filterQuery";
    public static final String MODULE_ID = "module_id";
    public static final String SEARCH_KEYWORD_QUERY = "searchKeywordQuery";
    public static final String IS_BOT_SEARCH = "isBotSearch";
    public static final String IS_ZIA_SEARCH = "isZiaSearchTab";
    public static final String SEARCH_SOURCE = "searchSource";
    public static final String FETCHFIELDS = "fetchFields";
    public static final String SIMILARITY = "similarity";
    public static final String SORT_EXPR = "sortExpr";
    public static final String SORT_BY = "sortBy";
    public static final String SCORE_MERGE_TYPE = "scoreMergeType";
    public static final String EXPR_PERCENTAGE = "exprPerc";
    public static final String SORTJSON = "sortJson";
    public static final String ISFINDMATCHFIELD = "findMatchFields";
}
