/*
 * One sort field whose name, direction and missing-first flag are fixed by the constructors, which
 * default both flags to false. Only fieldType can change after construction.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.util.SearchDFSConstants;

/**
 * One field to sort on: its name, direction, whether documents missing the field come first, and
 * its type (SearchDFSConstants.sortFieldLong etc., string until set).
 */
public class ZSSortField {

    private String field;
    private boolean desc;
    private boolean missingFirst;
    /**
     * Stays the string type until setFieldType is called.
     */
    private int fieldType = SearchDFSConstants.sortFieldString;

    public ZSSortField(String field) {
        this(field, false, false);
    }

    public ZSSortField(String field, boolean desc) {
        this(field, desc, false);
    }

    public ZSSortField(String field, boolean desc, boolean missingFirst) {
        this.field = field;
        this.desc = desc;
        this.missingFirst = missingFirst;
    }

    public String getField() {
        return field;
    }

    public boolean isDesc() {
        return desc;
    }

    public boolean isMissingFirst() {
        return missingFirst;
    }

    public int getFieldType() {
        return fieldType;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    @Override
    public String toString() {
        // Example: new ZSSortField("price", true) prints "price desc type" followed by the raw int
        // code; missingFirst is not shown.
        return field + (desc ? " desc" : " asc") + " type " + fieldType;
    }
}
