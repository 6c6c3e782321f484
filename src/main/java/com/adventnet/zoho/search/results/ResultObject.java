/*
 * Holds one hit's data while it is assembled and read back; fields keep insertion order, so output
 * built from getFieldNames follows the order in which the fields were added.
 */
package com.adventnet.zoho.search.results;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;

/**
 * One search hit: its stored fields in the order they were added, its score, summary and
 * multi-field snippets, and the index type it came from (SearchDFSConstants.userIndex etc.,
 * -1 when not known).
 */
public class ResultObject {

    private LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
    /**
     * 0 until setScore is called.
     */
    private float score;
    private String summary;
    private JSONArray multipleFieldSnippets;
    private int indexType = -1;

    /**
     * A field added again replaces its value and keeps its place.
     */
    public void addField(String name, String value) {
        fields.put(name, value);
    }

    public String getValue(String name) {
        return fields.get(name);
    }

    public boolean containsKey(String name) {
        return fields.containsKey(name);
    }

    /**
     * Returns the removed value, or null when the field was absent.
     */
    public String removeField(String name) {
        return fields.remove(name);
    }

    /**
     * A raw iterator over the live key set. Removing through it removes that field, and adding a
     * new field while iterating makes the next step throw ConcurrentModificationException.
     */
    public Iterator getFieldNames() {
        return fields.keySet().iterator();
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public JSONArray getMultipleFieldSnippets() {
        return multipleFieldSnippets;
    }

    public void setMultipleFieldSnippets(JSONArray multipleFieldSnippets) {
        this.multipleFieldSnippets = multipleFieldSnippets;
    }

    public int getIndexType() {
        return indexType;
    }

    public void setIndexType(int indexType) {
        this.indexType = indexType;
    }

    @Override
    public String toString() {
        // Summary and snippets are left out of this text, and fields print in insertion order,
        // e.g. {score=1.5, indexType=-1, fields={id=7}}.
        return "{score=" + score + ", indexType=" + indexType + ", fields=" + fields + "}";
    }
}
