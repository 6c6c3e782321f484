/*
 * Immutable key and value of one synonym entry.
 */
package com.adventnet.zoho.search.synonym;

/**
 * One entry of a synonym: a key and its value for one-way and two-way synonyms, or a single
 * value (no key) for a synonym set.
 */
public class SynonymEntry {

    private final String key;
    private final String value;

    /**
     * Set entries use this form, so getKey returns null for them.
     */
    public SynonymEntry(String value) {
        this(null, value);
    }

    public SynonymEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
