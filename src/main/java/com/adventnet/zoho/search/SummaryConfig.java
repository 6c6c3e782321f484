/*
 * Carries one request's snippet settings. The caller's field list is fixed at construction, while
 * the add methods fill the meta and file lists afterwards, and a highlight tag and a separate
 * query may be set. isFetchSummaryFromFile then decides from the file list and the fetch-all flag
 * whether the stored files are read. buildUpdated is read from configuration once per instance,
 * when it is built.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

/**
 * The summary (snippet) part of a search request. The requested fields are split by the search
 * into meta fields, whose summary the data nodes make from the index, and file fields, whose
 * summary is made from the stored files. No requested field means a summary of everything.
 */
public class SummaryConfig {

    private final boolean fetchSummary;
    private final boolean multiFieldSnippet;
    private final String[] fields;
    private boolean fetchAllSummary;
    /**
     * Both lists start empty and only grow; duplicates are kept.
     */
    private final ArrayList<String> metaFields = new ArrayList<String>();
    private final JSONArray fileFields = new JSONArray();
    private SearchDFSConstants.HighlightTag highlightTag;
    private String query;
    /**
     * Whether the data nodes mark matches with the placeholder highlight tags (setting
     * summary-highlight-build-updated, default true).
     */
    private final boolean buildUpdated = Boolean.parseBoolean(SearchGridUtil.getConfValue("summary-highlight-build-updated", "true"));

    public SummaryConfig(boolean fetchSummary, boolean multiFieldSnippet, String[] fields) {
        this.fetchSummary = fetchSummary;
        this.multiFieldSnippet = multiFieldSnippet;
        this.fields = fields;
        // A null field list means everything, so the flag starts true; an empty array is not null
        // and starts it false.
        this.fetchAllSummary = (fields == null);
    }

    public boolean isSummaryEnabled() {
        // Either flag turns summaries on, so a multi-field snippet enables them even when
        // fetchSummary is false.
        return fetchSummary || multiFieldSnippet;
    }

    public boolean isMultiFieldSnippet() {
        return multiFieldSnippet;
    }

    /**
     * The requested fields, or null when none were named.
     */
    public String[] getFields() {
        return fields;
    }

    public boolean isFetchAllSummary() {
        return fetchAllSummary;
    }

    public void setFetchAllSummary(boolean fetchAllSummary) {
        // Can override the value the constructor derived from the field list.
        this.fetchAllSummary = fetchAllSummary;
    }

    public void addMetaField(String field) {
        metaFields.add(field);
    }

    public ArrayList<String> getMetaFields() {
        return metaFields;
    }

    public void addFileField(String field) {
        fileFields.put(field);
    }

    public JSONArray getFileFields() {
        return fileFields;
    }

    /**
     * Summaries come from the stored files when a file field was asked for, or all summaries were.
     */
    public boolean isFetchSummaryFromFile() {
        // Example: fields {"title"} with title added only as a meta field gives false; adding any
        // file field, or passing a null field list, gives true.
        return fileFields.length() > 0 || fetchAllSummary;
    }

    public SearchDFSConstants.HighlightTag getHighlightTag() {
        return highlightTag;
    }

    public void setHighlightTag(SearchDFSConstants.HighlightTag highlightTag) {
        this.highlightTag = highlightTag;
    }

    /**
     * The query the summary is made for; null means the search query.
     */
    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public boolean isBuildUpdated() {
        return buildUpdated;
    }

    @Override
    public String toString() {
        // Prints fields as null when none were named; highlightTag and buildUpdated are left out.
        return "{fetchSummary=" + fetchSummary + ", multiFieldSnippet=" + multiFieldSnippet + ", fields=" + Arrays.toString(fields)
                + ", fetchAllSummary=" + fetchAllSummary + ", metaFields=" + metaFields + ", fileFields=" + fileFields + ", query=" + query + "}";
    }
}
